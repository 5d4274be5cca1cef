/*
 * Builds a fixed, in-memory set of sample taxi offerings as Business objects, so a listing can be
 * shown without a live source. getTestListing gathers the results of five builders. Each builder
 * fills a Business with a PayMethod array, and each PayMethod carries its own Condition array,
 * forming a three-level tree of business, payment option and fare condition. Every builder creates
 * fresh objects on each call and uses no static state, so the methods can be called in any order
 * and callers may change what they get back without affecting later calls.
 */
package com.obtetec.GetTaxi.Data;

public class Test {
	/**
	 * Returns the five sample businesses in a fixed order: index 0 is always the
	 * getXinDianBusiness result and index 4 the promotion, so code that relies on position sees
	 * that order. Each call rebuilds all five trees from scratch.
	 */
	public static Business[] getTestListing(){
		Business[] businessList = {
				getXinDianBusiness()
				,getMtaxi()
				, getAtaxi()
				, getFtaxi()
				, getPromotion1()
		};			
		return businessList;
	}	
	public static Business getXinDianBusiness(){		
		// Two payment options: index 0 is filled by the first block with four conditions, and
		// index 1 by the second block with two. The bare braces that follow only limit scope,
		// which lets each block reuse the names conditions, condition and payMethod.
		PayMethod[] payMethods = new PayMethod[2];
		{
			Condition[] conditions = new Condition[4];
			{
				Condition condition = new Condition();
				// The reference goes into the array before its fields are set; because the array
				// holds the same object, the assignments below are still seen through
				// conditions[0].
				conditions[0] = condition;
				condition.mCode = "enthtc1";
				condition.mTitle = "新店往返桃園廠議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "桃園新店廠區議價650(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				// This is the only condition among all five businesses with mCouponAllowed set to
				// true. The same code under the card option at index 1 has it false, so the flag
				// depends on the payment option, not on the code alone.
				condition.mCouponAllowed = true;
				// mBase and mCurrency are left at 0 in every condition built in this class.
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "enthtc2";
				condition.mTitle = "新店往機場簽單議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "新店往機場議價850(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[2] = condition;
				condition.mCode = "enthtc4";
				condition.mTitle = "新店往竹北簽單議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "新店往竹北議價1500(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[3] = condition;
				condition.mCode = "enthtc5";
				condition.mTitle = "桃園往竹北簽單議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "桃園往竹北議價1100(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				PayMethod payMethod = new PayMethod();
				payMethods[0] = payMethod;
				payMethod.mTitle = "現金";
				// mPayUI is 0 for every payment option in this class except the card option below,
				// which uses 1.
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;
			}
		}
		{
			// The card option repeats the first two cash conditions as separate objects with the
			// same codes and texts; they differ only in the coupon flag of the first. Editing one
			// copy does not change the other.
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "enthtc1";
				condition.mTitle = "新店往返桃園廠議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "桃園新店廠區議價650(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "enthtc2";
				condition.mTitle = "新店往機場簽單議價";
				condition.mDescription = "本趟只限使用簽單結算，如付現金結算是照表收費不打折。";
				condition.mInDispatch = "新店往機場議價850(我們在乎您搭乘的感受，若有意見請電555000或99-555555";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				PayMethod payMethod = new PayMethod();
				payMethods[1] = payMethod;
				payMethod.mTitle = "信用卡";
				payMethod.mPayUI = 1;
				payMethod.mConditions = conditions;
			}
		}
		// The Business is assembled last, after payMethods is complete, and receives that array by
		// reference.
		Business business = new Business();
		{
			business.mTitle = "宏達電";
			// mFleetId has the same value in getMtaxi, getFtaxi and getPromotion1, and only
			// getAtaxi uses a different one, so the fleet id alone does not tell these businesses
			// apart.
			business.mFleetId = "B002";
			business.mDescription = "上車地說明";
			business.mIconUrl = "http://ap.taxi-dispatch.example:8086/pngs/b_htc.png";
			// The bounds cover the full valid range, -180 to 180 degrees of longitude and -90 to
			// 90 of latitude, so no position falls outside them.
			business.mLongitudeMin = -180;
			business.mLongitudeMax = 180;
			business.mLatitudeMin = -90;
			business.mLatitudeMax = 90;
			business.mGps = 1;
			business.mPayMethods = payMethods;
			// Six labels are written to indexes 0 to 5, and all five builders set the same six
			// strings in the same order.
			business.mDocs = new String[6];
			{
				business.mDocs[0] = "說明";
				business.mDocs[1] = "低消";
				business.mDocs[2] = "乘客數";
				business.mDocs[3] = "起步價";
				business.mDocs[4] = "$/公里";
				business.mDocs[5] = "$/分";
			}
		}
		return business;
	}
	
	public static Business getMtaxi(){			
		// Cash at index 0 offers a no-discount condition and the enterprise-card condition. The
		// signed-bill option at index 1 offers the signed-bill condition and a second, separate
		// copy of the enterprise-card condition with code ent.
		PayMethod[] payMethods = new PayMethod[2];
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "normal";
				condition.mTitle = "不打折叫車";
				condition.mDescription = "里程紅利上車送30點，每5公里再送10點";
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n照表收費不打折找車，感謝您照顧司機\n";			
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				PayMethod payMethod = new PayMethod();
				payMethods[0] = payMethod;
				payMethod.mTitle = "現金";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;
			}
		}		
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "sign";
				condition.mTitle = "簽單叫車";
				condition.mDescription = "簽單戶，里程紅利上車30點，每5公里10點";
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用簽單結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{				
				PayMethod payMethod = new PayMethod();
				payMethods[1] = payMethod;
				payMethod.mTitle = "簽單";
				// Both payment options here keep mPayUI at 0, unlike the card option in
				// getXinDianBusiness.
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;				
			}
		}
		Business business = new Business();
		{
			business.mTitle = "大都會";
			business.mFleetId = "B002";
			business.mDescription = "上車地說明";
			business.mIconUrl = "http://ap.taxi-dispatch.example:8086/pngs/b_b002.png";
			business.mLongitudeMin = -180;
			business.mLongitudeMax = 180;
			business.mLatitudeMin = -90;
			business.mLatitudeMax = 90;
			business.mGps = 1;
			business.mPayMethods = payMethods;
			business.mDocs = new String[6];
			{
				business.mDocs[0] = "說明";
				business.mDocs[1] = "低消";
				business.mDocs[2] = "乘客數";
				business.mDocs[3] = "起步價";
				business.mDocs[4] = "$/公里";
				business.mDocs[5] = "$/分";
			}
		}
		return business;
	}
	/**
	 * Builds the same payment options and conditions as getMtaxi, field for field, and differs
	 * only in title, fleet id and icon URL. A change to the shared texts has to be made in both
	 * methods if they are to stay alike.
	 */
	public static Business getAtaxi(){		
		PayMethod[] payMethods = new PayMethod[2];
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "normal";
				condition.mTitle = "不打折叫車";
				condition.mDescription = "里程紅利上車送30點，每5公里再送10點";
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n照表收費不打折找車，感謝您照顧司機\n";			
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				PayMethod payMethod = new PayMethod();
				payMethods[0] = payMethod;
				payMethod.mTitle = "現金";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;
			}
		}		
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "sign";
				condition.mTitle = "簽單叫車";
				condition.mDescription = "簽單戶，里程紅利上車30點，每5公里10點";
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用簽單結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{				
				PayMethod payMethod = new PayMethod();
				payMethods[1] = payMethod;
				payMethod.mTitle = "簽單";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;				
			}
		}
		Business business = new Business();
		{
			business.mTitle = "優良";
			// This is the only builder in the class whose fleet id differs from B002.
			business.mFleetId = "B006";
			business.mDescription = "上車地說明";
			business.mIconUrl = "http://ap.taxi-dispatch.example:8086/pngs/b_b006.png";
			business.mLongitudeMin = -180;
			business.mLongitudeMax = 180;
			business.mLatitudeMin = -90;
			business.mLatitudeMax = 90;
			business.mGps = 1;
			business.mPayMethods = payMethods;
			business.mDocs = new String[6];
			{
				business.mDocs[0] = "說明";
				business.mDocs[1] = "低消";
				business.mDocs[2] = "乘客數";
				business.mDocs[3] = "起步價";
				business.mDocs[4] = "$/公里";
				business.mDocs[5] = "$/分";
			}
		}
		return business;
	}
	/**
	 * Follows the layout of getMtaxi, except that the first cash condition has its own code, title
	 * and texts in place of the no-discount one. The signed-bill option is identical to
	 * getMtaxi's.
	 */
	public static Business getFtaxi(){		
		PayMethod[] payMethods = new PayMethod[2];
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "fa-vip1";
				condition.mTitle = "貴賓叫車";
				condition.mDescription = "請支持願多勞多得司機,創造乘客與司機雙贏";
				condition.mInDispatch = "感謝支持一群願意多服務，多勞多得的司機，創造『乘客』與『司機』雙贏";
				condition.mCouponAllowed = false;;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				PayMethod payMethod = new PayMethod();
				payMethods[0] = payMethod;
				payMethod.mTitle = "現金";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;
			}
		}		
		{
			Condition[] conditions = new Condition[2];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "sign";
				condition.mTitle = "簽單叫車";
				condition.mDescription = "簽單戶，里程紅利上車30點，每5公里10點";
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用簽單結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{
				Condition condition = new Condition();
				conditions[1] = condition;
				condition.mCode = "ent";
				condition.mTitle = "企業卡叫車";
				condition.mDescription = "企業戶，里程紅利上車30點，每5公里10點";				
				condition.mInDispatch = "里程紅利限手機撥55178或APP大都會叫車，上車送30點，每5公里再送10點，活動內容以官網為準\n本趟只限合約戶使用企業卡結算，如付現金是照表收費不打折。";
				condition.mCouponAllowed = false;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}
			{				
				PayMethod payMethod = new PayMethod();
				payMethods[1] = payMethod;
				payMethod.mTitle = "簽單";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;				
			}
		}
		Business business = new Business();
		{
			business.mTitle = "貴賓計程車";
			business.mFleetId = "B002";
			business.mDescription = "上車地說明";
			business.mIconUrl = "http://ap.taxi-dispatch.example:8086/pngs/b_b003.png";
			business.mLongitudeMin = -180;
			business.mLongitudeMax = 180;
			business.mLatitudeMin = -90;
			business.mLatitudeMax = 90;
			business.mGps = 1;
			business.mPayMethods = payMethods;
			business.mDocs = new String[6];
			{
				business.mDocs[0] = "說明";
				business.mDocs[1] = "低消";
				business.mDocs[2] = "乘客數";
				business.mDocs[3] = "起步價";
				business.mDocs[4] = "$/公里";
				business.mDocs[5] = "$/分";
			}
		}
		return business;
	}	
	
	/**
	 * Builds the smallest tree in the class: one payment option holding one condition. Both
	 * payMethods and conditions have length 1, so callers indexing past 0 get an
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Business getPromotion1(){
		PayMethod[] payMethods = new PayMethod[1];
		{
			Condition[] conditions = new Condition[1];
			{
				Condition condition = new Condition();
				conditions[0] = condition;
				condition.mCode = "app001";
				condition.mTitle = "參加紅白藝能大賞門票抽獎叫車";
				condition.mDescription = "台視除夕夜《超級巨星紅白藝能大賞》VIP區\ue051兩張抽獎";
				condition.mInDispatch = "12月25日(含)以前叫車搭乘後，自動參加抽獎，詳情請上台視官網。";
				// mCouponAllowed is false here, as in every condition except the first cash
				// condition of getXinDianBusiness.
				condition.mCouponAllowed = false;;
				condition.mBase = 0;
				condition.mCurrency = 0;
			}			
			{
				PayMethod payMethod = new PayMethod();
				payMethods[0] = payMethod;
				payMethod.mTitle = "現金";
				payMethod.mPayUI = 0;
				payMethod.mConditions = conditions;
			}
		}		
		Business business = new Business();
		{
			business.mTitle = "紅白藝";
			business.mFleetId = "B002";
			business.mDescription = "上車地說明";
			business.mIconUrl = "http://ap.taxi-dispatch.example:8086/pngs/b_b099.png";
			business.mLongitudeMin = -180;
			business.mLongitudeMax = 180;
			business.mLatitudeMin = -90;
			business.mLatitudeMax = 90;
			business.mGps = 1;
			business.mPayMethods = payMethods;
			business.mDocs = new String[6];
			{
				business.mDocs[0] = "說明";
				business.mDocs[1] = "低消";
				business.mDocs[2] = "乘客數";
				business.mDocs[3] = "起步價";
				business.mDocs[4] = "$/公里";
				business.mDocs[5] = "$/分";
			}
		}
		return business;
	}
}
