/*
 * Reads the banner entries returned by "queryvehiclewait" into mBannerList of the context's
 * temporary page bean. Unlike the request tasks that take "jsonParam", this constructor sets
 * neither a parameter nor a timeout. The reply handler does not call the inherited JSON handler;
 * it only rebuilds the banner list. Each banner object becomes a MainPageBean, except entries of
 * type "4" that have no alink.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.MainPageBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApiGmaplocVp extends TaskApi {

    private WebService mWebSvc;

    public TaskApiGmaplocVp(WebService webSvc, Bundle bundle)
    {
        super("queryvehiclewait");
        mWebSvc = webSvc;
    }

    @Override
    public void run()
    {
        super.run();
        close(this);
    }

    @Override
    public void close(TaskItem taskItem) {
        mWebSvc = null;
        super.close(taskItem);
    }

    @Override
    public void parseOkResponse() {
        parseOkResponse(mWebSvc, mRtn);
    }

    @Override
    public void parseErrResponse() {
        parseErrResponse(mWebSvc, mRtn);
    }

    public static void parseOkResponse(WebService webSvc, String jsonString)
    {
        JSONObject jo;

        try {
            jo = new JSONObject(jsonString);
        } catch (Exception ex) {
            return;
        }

        try {
            // The banner value is read as a string and parsed again as a JSON array. A missing key
            // throws before the old list is replaced, so the earlier banners remain.
            String banner = jo.getString("banner");
            JSONArray jArray = new JSONArray(banner);
            String type;
            String img;
            String link;
            String linkAndroid = "";
            String alink;
            String astore;
            String openWindows;
            String phone;
            String gps;
            // The list is replaced before the loop, so a later failure leaves only the beans added
            // so far, and an empty array gives an empty list.
            webSvc.mCtx.mTmpPageBean.mBannerList = new ArrayList<MainPageBean>();
            JSONObject jsonObj;
            for (int i = 0; i < jArray.length(); i++) {
                jsonObj = jArray.getJSONObject(i);

                // All nine keys are read with getString, so an entry missing any one of them
                // throws and ends the loop at that entry.
                type = jsonObj.getString("type");
                img  = jsonObj.getString("img");
                link  = jsonObj.getString("link");
                alink = jsonObj.getString("alink");
                astore = jsonObj.getString("astore");

                linkAndroid = "";
                if (type.equals("2")) {
                    linkAndroid = "file:///android_asset/" + link;
                }

                openWindows = jsonObj.getString("openWindows");
                phone = jsonObj.getString("phone");
                gps = jsonObj.getString("gps");
                // type 非 4, 或 type==4 且alink非空字串才納入
                if (!"4".equals(type) || alink.length() != 0) {
                    MainPageBean bean = new MainPageBean();
                    bean.setType(type);
                    bean.setImg(img);
                    bean.setLink(link);
                    bean.setLinkAndroid(linkAndroid);
                    bean.setAlink(alink);
                    bean.setAstore(astore);
                    bean.setOpenWindows(openWindows);
                    bean.setPhone(phone);
                    bean.setGps(gps);
                    webSvc.mCtx.mTmpPageBean.mBannerList.add(bean);
                }
            }
        } catch (Exception ex) {
            L.msg("TaskApiInDispatchBanner", ex);
        }
    }

    public static void parseErrResponse(WebService webSvc, String jsonString)
    {
        JSONObject jo;

        try {
            jo = new JSONObject(jsonString);
        } catch (Exception ex) {
            return;
        }
        parseErrResponse(webSvc, jo);
    }
}
