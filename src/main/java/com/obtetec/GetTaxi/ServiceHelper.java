/*
 * Turns named service commands into web-API task objects and queues them for execution. doCommand
 * matches the command string against the API_* keys and calls one do* method. That method builds
 * the matching TaskApi subclass from the service's shared svc.mCtx.webService and the caller's
 * Bundle, sets an endpoint, and submits it to one of the runners held in svc.mServiceState:
 * request, pay, ad, log or cancel. Most tasks are anonymous subclasses whose done and error
 * callbacks return the finished task to svc.taskApiDone or svc.taskApiError. dispatchNotification
 * separately turns a dispatch response held in a Bundle into notification text.
 */
package com.obtetec.GetTaxi;

import android.os.Bundle;

import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.ws.DispatchResp;
import com.obtetec.GetTaxi.ws.TaskApi;
import com.obtetec.GetTaxi.ws.TaskApiAbort;
import com.obtetec.GetTaxi.ws.TaskApiBonus;
import com.obtetec.GetTaxi.ws.TaskApiBonusMenu;
import com.obtetec.GetTaxi.ws.TaskApiBonusUse;
import com.obtetec.GetTaxi.ws.TaskApiCarlist;
import com.obtetec.GetTaxi.ws.TaskApiChgDateTime;
import com.obtetec.GetTaxi.ws.TaskApiCmd;
import com.obtetec.GetTaxi.ws.TaskApiComment;
import com.obtetec.GetTaxi.ws.TaskApiCreditLog;
import com.obtetec.GetTaxi.ws.TaskApiDispatch;
import com.obtetec.GetTaxi.ws.TaskApiDispatchVp;
import com.obtetec.GetTaxi.ws.TaskApiDriverMsg;
import com.obtetec.GetTaxi.ws.TaskApiEdit;
import com.obtetec.GetTaxi.ws.TaskApiFareEst;
import com.obtetec.GetTaxi.ws.TaskApiGetAreaList;
import com.obtetec.GetTaxi.ws.TaskApiGetCar;
import com.obtetec.GetTaxi.ws.TaskApiGetCar2;
import com.obtetec.GetTaxi.ws.TaskApiGetCond;
import com.obtetec.GetTaxi.ws.TaskApiGetCondCar;
import com.obtetec.GetTaxi.ws.TaskApiGetFareOfRide;
import com.obtetec.GetTaxi.ws.TaskApiGetLatestCarNo;
import com.obtetec.GetTaxi.ws.TaskApiGetParam;
import com.obtetec.GetTaxi.ws.TaskApiGmaplocVp;
import com.obtetec.GetTaxi.ws.TaskApiInDispatchVp;
import com.obtetec.GetTaxi.ws.TaskApiLog;
import com.obtetec.GetTaxi.ws.TaskApiLogin;
import com.obtetec.GetTaxi.ws.TaskApiMainPage;
import com.obtetec.GetTaxi.ws.TaskApiNfcCheck;
import com.obtetec.GetTaxi.ws.TaskApiOpenCoupon;
import com.obtetec.GetTaxi.ws.TaskApiPayDetail;
import com.obtetec.GetTaxi.ws.TaskApiPayResultVp;
import com.obtetec.GetTaxi.ws.TaskApiPws;
import com.obtetec.GetTaxi.ws.TaskApiQryCoupon;
import com.obtetec.GetTaxi.ws.TaskApiQuery;
import com.obtetec.GetTaxi.ws.TaskApiRideStat;
import com.obtetec.GetTaxi.ws.TaskApiRidecep;
import com.obtetec.GetTaxi.ws.TaskApiSurvey;
import com.obtetec.GetTaxi.ws.TaskApiUpdate;
import com.obtetec.GetTaxi.ws.TaskApiUseCoupon;
import com.obtetec.GetTaxi.ws.TaskApiValidate;
import com.obtetec.GetTaxi.ws.TaskApiVerifycard;
import com.obtetec.GetTaxi.ws.TaskApiVerticalAdvPage;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Every member is static and the helper holds no state of its own; all shared state (web service,
 * runners) comes from the TaxiService passed in as svc, so calls from any caller reach the same
 * queues.
 */
public class ServiceHelper {

	/**
	 * Command keys that doCommand compares with String.equals, so matching is exact and
	 * case-sensitive; a sender must pass exactly one of these values as cmd, and every key must
	 * stay distinct or the earlier branch in doCommand would shadow the later one.
	 */
	public static final String API_EDIT = "ed";
	public static final String API_UPDATE = "up";
	public static final String API_LOGIN = "login";
	public static final String API_GET_AREA_LIST = "getarea";
	public static final String API_GET_PARAM = "param";
	public static final String API_GET_COND = "getcond";
	public static final String API_COMMENT = "comment2";
	public static final String API_DISPATCH = "dispatch";
	public static final String API_GET_CAR = "getcar";
	public static final String API_GET_CAR2 = "getcar2";
	public static final String API_GET_COND_CAR = "ciz";
	public static final String API_QUERY = "query";
	public static final String API_PWS = "pws";
	public static final String API_CMD = "cmd";
	public static final String API_VALIDATE = "validate";
	public static final String API_LOG = "log";
	public static final String API_SURVEY = "survey";
	public static final String API_GET_FARE_OF_RIDE = "getfareofride";
	public static final String API_GET_LATEST_CAR_NO = "getlatestcarno";
	public static final String API_BONUS = "bonus";
	public static final String API_BONUS_MENU = "bonus_menu";
	public static final String API_BONUS_USE = "bonus_use";
	public static final String API_ABORT = "abort";
	public static final String API_OPEN_COUPON = "open_coupon";
	public static final String API_QRY_COUPON = "qry_coupon";
	public static final String API_USE_COUPON = "use_coupon";
	public static final String API_RIDE_STAT = "ridestat";
	public static final String API_RIDE_CEP = "ride_cep";
	/**
	 * Keys from here on are routed by their do* methods mostly to the ad runner, with endpoints
	 * taken from TaxiApp.mViewPager or from fixed literals rather than TaxiApp.url0[0].
	 */
	public static final String API_DISPATCH_VP = "queryvehicleout";
	public static final String API_DYNAMIC_MAINPAGE = "querydynamicicondata";
	public static final String API_DYNAMIC_CHGDATETIME = "querychgdatetime";
	public static final String API_GMAPLOC_VP = "queryvehiclewait";
	public static final String API_PAYRESULT_VP = "queryvehicleoutnew";
	public static final String API_COMMERCIAL_PAGE = "queryadverticalnew";
	public static final String API_CARLIST = "carlist";
	public static final String API_CREDIT_LOG = "credit_log";
	public static final String API_PAY_DETAIL = "pay_detail";
	public static final String API_IN_DISPATCH_VP = "queryadhorizontalnew";
	public static final String API_DRIVER_MSG = "driver_msg";
	public static final String API_NFC_CHECK = "nfc_check";
	public static final String API_VERIFYCARD = "verifycard";
	public static final String API_FARE_EST = "fare_est";

	/**
	 * Dispatches through a linear chain of equals checks in which the first match wins; a key that
	 * matches none falls through silently, so nothing is queued and no error is raised. cmd must
	 * be non-null because equals is called on it. argv is handed unchanged to the chosen do*
	 * method and from there to the task constructor. Example: cmd "getcar2" fails the exact
	 * comparison with "getcar", so it reaches doGetCar2 rather than doGetCar.
	 */
	public static void doCommand(TaxiService svc, String que, String cmd, Bundle argv) {
		if (cmd.equals(API_LOGIN))
			doLogin(svc, argv);
		else if (cmd.equals(API_DISPATCH))
			doDispatch(svc, argv);
		else if (cmd.equals(API_GET_CAR))
			doGetCar(svc, argv);
		else if (cmd.equals(API_GET_CAR2))
			doGetCar2(svc, argv);
		else if (cmd.equals(API_GET_COND_CAR))
			doGetCondCar(svc, argv);
		else if (cmd.equals(API_QUERY))
			doQuery(svc, argv);
		else if (cmd.equals(API_UPDATE))
			doUpdate(svc, argv);
		else if (cmd.equals(API_CMD))
			doCmd(svc, argv);
		else if (cmd.equals(API_EDIT))
			doEdit(svc, argv);
		else if (cmd.equals(API_PWS))
			doPws(svc, argv);
		else if (cmd.equals(API_VALIDATE))
			doValidate(svc, argv);
		else if (cmd.equals(API_NFC_CHECK))
			doNfcCheck(svc, argv);
		else if (cmd.equals(API_GET_AREA_LIST))
			doGetAreaList(svc, argv);
		else if (cmd.equals(API_GET_PARAM))
			doGetParam(svc, argv);
		else if (cmd.equals(API_GET_COND))
			doGetCond(svc, argv);
		else if (cmd.equals(API_COMMENT))
			doComment(svc, argv);
		else if (cmd.equals(API_LOG))
			doLog(svc, argv);
		else if (cmd.equals(API_SURVEY))
			doSurvey(svc, argv);
		else if (cmd.equals(API_GET_FARE_OF_RIDE))
			doGetFareOfRide(svc, argv);
		else if (cmd.equals(API_GET_LATEST_CAR_NO))
			doGetLatestCarNo(svc, argv);
		else if (cmd.equals(API_BONUS))
			doBonus(svc, argv);
		else if (cmd.equals(API_BONUS_MENU))
			doBonusMenu(svc, argv);
		else if (cmd.equals(API_BONUS_USE))
			doBonusUse(svc, argv);
		else if (cmd.equals(API_OPEN_COUPON))
			doOpenCoupon(svc, argv);
		else if (cmd.equals(API_QRY_COUPON))
			doQryCoupon(svc, argv);
		else if (cmd.equals(API_USE_COUPON))
			doUseCoupon(svc, argv);
		else if (cmd.equals(API_RIDE_STAT))
			doRideStat(svc, argv);
		else if (cmd.equals(API_ABORT))
			doAbort(svc, argv);
		else if (cmd.equals(API_DISPATCH_VP))
			doDispatchVp(svc, argv);
		else if (cmd.equals(API_GMAPLOC_VP))
			doGmaplocp(svc, argv);
		else if (cmd.equals(API_PAYRESULT_VP))
			doPayResultVp(svc, argv);
		else if (cmd.equals(API_RIDE_CEP))
			doRidecep(svc, argv);
		else if (cmd.equals(API_CARLIST))
			doCarList(svc, argv);
		else if (cmd.equals(API_DYNAMIC_MAINPAGE))
			doMainPage(svc, argv);
		else if (cmd.equals(API_DYNAMIC_CHGDATETIME))
			doChgDateTime(svc, argv);
		else if (cmd.equals(API_CREDIT_LOG))
			doCreditLog(svc, argv);
		else if (cmd.equals(API_PAY_DETAIL))
			doPayDetail(svc, argv);
		else if (cmd.equals(API_DRIVER_MSG))
			doDriverMsg(svc, argv);
		else if (cmd.equals(API_IN_DISPATCH_VP))
			doInDispatchVp(svc, argv);
		else if (cmd.equals(API_COMMERCIAL_PAGE))
			doCommercialPage(svc, argv);
		else if (cmd.equals(API_VERIFYCARD))
			doVerifycard(svc, argv);
		else if (cmd.equals(API_FARE_EST))
			doFareEst(svc, argv);
	}

	/**
	 * Builds a plain TaskApiLog without overriding done or error, so this method itself routes no
	 * completion or failure to svc.taskApiDone or svc.taskApiError. It uses the general endpoint
	 * and goes on mTaskRunnerLog, a runner object separate from mTaskRunnerRequest.
	 */
	public static void doLog(TaxiService svc, Bundle argv) {
		TaskApiLog api = new TaskApiLog(
				svc.mCtx.webService, argv);
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerLog.submit(api);
	}

	/**
	 * Like doLog, attaches no result callbacks and uses the log runner, but takes the fixed
	 * payment-gateway endpoint shared with the coupon, credit-log, pay-detail and fare-estimate
	 * calls instead of TaxiApp.url0[0].
	 */
	public static void doDriverMsg(TaxiService svc, Bundle argv) {
		TaskApiDriverMsg api = new TaskApiDriverMsg(
				svc.mCtx.webService, argv);
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerLog.submit(api);
	}

	/**
	 * Same shape as doLog: general endpoint from TaxiApp.url0[0], log runner, and no done or error
	 * overrides, so the caller gets no callback through the service from here.
	 */
	public static void doSurvey(TaxiService svc, Bundle argv) {
		TaskApiSurvey api = new TaskApiSurvey(
				svc.mCtx.webService, argv);
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerLog.submit(api);		
	}
	
	/**
	 * Looks up, by reflection, a declared constructor of classT taking (WebService, Bundle) and
	 * invokes it with the service's webService and argv. Any of the four reflective exceptions is
	 * caught and leaves api null.
	 */
	public static <T> void requestQueue(Class<T> classT, TaxiService svc, Bundle argv) {
		Class[] constrArgs = {WebService.class, Bundle.class};
		WebService webService = svc.mCtx.webService;
		Object[] constrParams = {webService, argv};
		T api = null;
			
		try {
			Constructor<T> constructor = classT.getDeclaredConstructor(constrArgs);
			api = constructor.newInstance(constrParams);
		} catch (NoSuchMethodException | InstantiationException
				| IllegalAccessException | InvocationTargetException e) {
		}		
	}
	
	/**
	 * Sets the pattern most methods below repeat. An anonymous subclass overrides done and error,
	 * and intf is the reference those overrides capture, so the finished task reaches the service
	 * that issued it. The (TaskApi) casts throw ClassCastException if a callback ever receives a
	 * TaskItem that is not a TaskApi.
	 */
	public static void doLogin(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiLogin api = new TaskApiLogin(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		// The endpoint is set before submit so the task already carries it when it is queued.
		// TaxiApp.url0[0] is the general API endpoint shared by most request-runner commands here.
		api.setUrl(TaxiApp.url0[0]);
		// mTaskRunnerRequest is the runner shared by login, query, edit, booking and the other
		// general API calls in this class.
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request-runner command using the general endpoint; results come back through taskApiDone or
	 * taskApiError like doLogin.
	 */
	public static void doCmd(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiCmd api = new TaskApiCmd(
				svc.mCtx.webService, argv)  {
	
			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}
	
			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);		
	}

	/**
	 * Same request pattern as doLogin with a TaskApiEdit task; argv supplies whatever the task's
	 * constructor reads.
	 */
	public static void doEdit(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiEdit api = new TaskApiEdit(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiQuery; completion and failure both reach the service through the
	 * overridden callbacks.
	 */
	public static void doQuery(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiQuery api = new TaskApiQuery(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiUpdate on the general endpoint and request runner.
	 */
	public static void doUpdate(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiUpdate api = new TaskApiUpdate(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiPws; nothing differs from doLogin but the task class.
	 */
	public static void doPws(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiPws api = new TaskApiPws(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiValidate on the general endpoint.
	 */
	public static void doValidate(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiValidate api = new TaskApiValidate(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiGetAreaList; the service receives the finished task in
	 * taskApiDone.
	 */
	public static void doGetAreaList(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetAreaList api = new TaskApiGetAreaList(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiGetParam on the general endpoint and request runner.
	 */
	public static void doGetParam(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetParam api = new TaskApiGetParam(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiGetCond; same endpoint and runner as its neighbours.
	 */
	public static void doGetCond(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetCond api = new TaskApiGetCond(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiComment, reached through the key API_COMMENT.
	 */
	public static void doComment(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiComment api = new TaskApiComment(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiNfcCheck on the general endpoint and request runner.
	 */
	public static void doNfcCheck(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiNfcCheck api = new TaskApiNfcCheck(
				svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Unlike its request-runner neighbours, targets a fixed HTTPS dispatch endpoint instead of
	 * TaxiApp.url0[0]; doVerifycard uses that same endpoint but the ad runner. The callbacks still
	 * report to the service as in doLogin.
	 */
	public static void doDispatch(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiDispatch api = new TaskApiDispatch(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("https://dispatch-api.example:8087/api.20141020/index.py");
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiGetCar on the general endpoint; kept separate from doGetCar2 and
	 * doGetCondCar because each builds a different task class.
	 */
	public static void doGetCar(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetCar api = new TaskApiGetCar(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiGetCar2; same endpoint and runner as doGetCar.
	 */
	public static void doGetCar2(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetCar2 api = new TaskApiGetCar2(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiGetCondCar, reached through the key API_GET_COND_CAR.
	 */
	public static void doGetCondCar(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetCondCar api = new TaskApiGetCondCar(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiGetFareOfRide on the general endpoint and request runner.
	 */
	public static void doGetFareOfRide(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetFareOfRide api = new TaskApiGetFareOfRide(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiGetLatestCarNo on the general endpoint and request runner.
	 */
	public static void doGetLatestCarNo(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGetLatestCarNo api = new TaskApiGetLatestCarNo(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Request pattern with TaskApiBonus; the three bonus calls all use the general endpoint,
	 * unlike the coupon calls, which use the payment gateway.
	 */
	public static void doBonus(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiBonus api = new TaskApiBonus(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiBonusMenu on the general endpoint and request runner.
	 */
	public static void doBonusMenu(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiBonusMenu api = new TaskApiBonusMenu(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Request pattern with TaskApiBonusUse on the general endpoint and request runner.
	 */
	public static void doBonusUse(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiBonusUse api = new TaskApiBonusUse(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}

	/**
	 * Builds notification text from a Bundle whose "respStr" entry holds a dispatch response as
	 * JSON. It returns null in two cases: when the string cannot be parsed (including a missing
	 * entry), and when the parsed response carries an empty mWorkId. Callers must treat null as
	 * "nothing to show".
	 */
	public static String dispatchNotification(Bundle data) {
		int apiStatus = data.getInt("apiStatus");
		String respStr = data.getString("respStr");
		String notifyStr = null;
		JSONObject jResp;
		
		// Any parse exception is caught broadly and ends the method with null before a
		// DispatchResp is built.
		try {
			jResp = new JSONObject(respStr);
		} catch (Exception e) {
			return null;
		}
		DispatchResp resp = new DispatchResp(jResp);
		// Only a non-empty work id produces text; for an empty one notifyStr keeps its initial
		// null.
		if (resp != null && resp.mWorkId.length() != 0) {
			// A null car group is only logged; building continues, and the group line then depends
			// on mCarGroupName or on DataUtil.groupFullName(null).
			if (resp.mCarGroup == null) {
				L.msg("carGroup is null");
			}
			// Three newline-separated lines: group name, car number, and the delay in minutes
			// inside the estimate phrase. The group line prefers mCarGroupName and falls back to
			// DataUtil.groupFullName(mCarGroup) only when the name is null. Example: name null,
			// group "A", car "123", delay 5 gives groupFullName("A") on line one, 123 on line two
			// and 5 on line three.
			notifyStr = "車隊: " +
						(resp.mCarGroupName != null ? resp.mCarGroupName : DataUtil.groupFullName(resp.mCarGroup)) + "\n" +
						"車輛編號: " + resp.mCarNo + "\n" +
						"預計" + resp.mCarDelay + "分鐘左右到達";
		}
		return notifyStr;
	}
	
	/**
	 * Coupon calls differ from the request pattern only in endpoint and queue: the fixed
	 * payment-gateway endpoint and mTaskRunnerPay. The callbacks still report to the service.
	 */
	public static void doOpenCoupon(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiOpenCoupon api = new TaskApiOpenCoupon(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerPay.submit(api);
	}

	/**
	 * Pay-runner coupon query on the payment-gateway endpoint, with the same done and error
	 * forwarding as doLogin.
	 */
	public static void doQryCoupon(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiQryCoupon api = new TaskApiQryCoupon(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerPay.submit(api);
	}

	/**
	 * Pay-runner coupon use on the payment-gateway endpoint, with the same callback forwarding.
	 */
	public static void doUseCoupon(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiUseCoupon api = new TaskApiUseCoupon(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerPay.submit(api);
	}

	/**
	 * Request pattern with TaskApiRideStat on the general endpoint and request runner.
	 */
	public static void doRideStat(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiRideStat api = new TaskApiRideStat(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerRequest.submit(api);
	}
	
	/**
	 * Builds a plain TaskApiAbort with no done or error overrides and places it on
	 * mTaskRunnerCancel, a runner object distinct from the request runner, so it is not submitted
	 * into the request queue.
	 */
	public static void doAbort(TaxiService svc, Bundle argv) {
		TaskApiAbort api = new TaskApiAbort(
					svc.mCtx.webService, argv);
		api.setUrl(TaxiApp.url0[0]);
		svc.mServiceState.mTaskRunnerCancel.submit(api);
	}

	/**
	 * Endpoints for the four view-pager calls come from TaxiApp.mViewPager by fixed index: 0 here,
	 * 1 for doGmaplocp, 2 for doPayResultVp and 3 for doInDispatchVp. The array therefore needs at
	 * least four entries, or the access throws ArrayIndexOutOfBoundsException. All four go to the
	 * ad runner.
	 */
	public static void doDispatchVp(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiDispatchVp api = new TaskApiDispatchVp(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.mViewPager[0]);
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}

	/**
	 * View-pager call using TaxiApp.mViewPager[1], on the ad runner with the usual callback
	 * forwarding.
	 */
	public static void doGmaplocp(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiGmaplocVp api = new TaskApiGmaplocVp(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.mViewPager[1]);
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}

	/**
	 * Uses the same fixed dynamic-icon endpoint as doChgDateTime; the two requests differ only in
	 * the task class built.
	 */
	public static void doMainPage(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiMainPage api = new TaskApiMainPage(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://ad-content.example/dynamicicon/");
		svc.mServiceState.mTaskRunnerAd.submit(api);				
	}

	/**
	 * Shares the dynamic-icon endpoint with doMainPage and likewise goes to the ad runner.
	 */
	public static void doChgDateTime(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiChgDateTime api = new TaskApiChgDateTime(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://ad-content.example/dynamicicon/");
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}

	/**
	 * Uses the fixed car-locator endpoint, also used by doCarList, and the ad runner rather than
	 * the request runner.
	 */
	public static void doRidecep(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiRidecep api = new TaskApiRidecep(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://car-locator.example:8084/locate/get.do");
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}
	
	/**
	 * Same car-locator endpoint and ad runner as doRidecep, built with TaskApiCarlist.
	 */
	public static void doCarList(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiCarlist api = new TaskApiCarlist(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://car-locator.example:8084/locate/get.do");
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}

	/**
	 * View-pager call using TaxiApp.mViewPager[2] on the ad runner.
	 */
	public static void doPayResultVp(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiPayResultVp api = new TaskApiPayResultVp(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.mViewPager[2]);
		svc.mServiceState.mTaskRunnerAd.submit(api);
	}
	
	/**
	 * Private, so it is reached only through doCommand with API_CREDIT_LOG. It uses the
	 * payment-gateway endpoint and the pay runner, like the coupon calls.
	 */
	private static void doCreditLog(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiCreditLog api = new TaskApiCreditLog(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerPay.submit(api);
	}

	/**
	 * Payment-gateway endpoint, but queued on the ad runner rather than the pay runner used by the
	 * coupon and credit-log calls.
	 */
	public static void doPayDetail(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiPayDetail api = new TaskApiPayDetail(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerAd.submit(api);		
	}
	
	/**
	 * View-pager call using TaxiApp.mViewPager[3] on the ad runner.
	 */
	public static void doInDispatchVp(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiInDispatchVp api = new TaskApiInDispatchVp(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl(TaxiApp.mViewPager[3]);
		svc.mServiceState.mTaskRunnerAd.submit(api);		
	}
	
	/**
	 * Uses a fixed advertising endpoint distinct from the dynamic-icon one and goes to the ad
	 * runner.
	 */
	public static void doCommercialPage(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiVerticalAdvPage api = new TaskApiVerticalAdvPage(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://ad-content.example/advertical/");
		svc.mServiceState.mTaskRunnerAd.submit(api);						
	}

	/**
	 * Same HTTPS dispatch endpoint as doDispatch, but submitted to the ad runner instead of the
	 * request runner.
	 */
	public static void doVerifycard(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiVerifycard api = new TaskApiVerifycard(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("https://dispatch-api.example:8087/api.20141020/index.py");
		svc.mServiceState.mTaskRunnerAd.submit(api);						
	}

	/**
	 * Payment-gateway endpoint submitted to the ad runner, with results forwarded to the service
	 * as in doLogin.
	 */
	public static void doFareEst(TaxiService svc, Bundle argv) {
		final TaxiService intf = svc;
		TaskApiFareEst api = new TaskApiFareEst(
					svc.mCtx.webService, argv) {

			@Override
			public void done(TaskItem task) {
				intf.taskApiDone((TaskApi) task);
			}

			@Override
			public void error(TaskItem task, Exception e) {
				intf.taskApiError((TaskApi) task, e);
			}
		};
		api.setUrl("http://pay-gw.example:8083/paygw.20141020/act.do");
		svc.mServiceState.mTaskRunnerAd.submit(api);						
	}
}
