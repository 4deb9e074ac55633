/*
 * Read-only lookups over the SDK params JSON and its "payData" child, which is keyed by product id
 * and then by pay type. Each getter returns a default ("" for text, "0" for price and pay code, 0
 * for game id) when the JSON or an object along its path is missing. Example: payData
 * {"p1":{"name":"Gem","price":"600","mm":{"paycode":"30001"}}} gives getPayCode("p1","mm") =
 * "30001" and getPayCode("p1","migu") = "0".
 */
package com.ixnora.bridge;

import com.soul.sdk.utils.json.KJSONObject;

public class VoPayParam {
    private KJSONObject mSdkParamsJSON;
    private KJSONObject mPayDataJSON;

    public VoPayParam(KJSONObject sdkParams) {
        mSdkParamsJSON = sdkParams;
        if (sdkParams!=null) {
            // payData stays null when sdkParams is null, and every pay lookup then returns its
            // default.
            mPayDataJSON = sdkParams.getJSONObject("payData");
        }
    }


    /**
     * 得到sdk对应的key的json串值
     */
    public String getContent(String key) {
        String val = "";
        if (mSdkParamsJSON != null) {
            val = mSdkParamsJSON.optString(key, "");
        }
        return val;
    }


    /**
     * 得到二级的json对应的key的值
     * @param key1
     * @param key2
     * @return
     */
    public String getContent(String key1, String key2) {
        // Used for the mm keys. For example, {"mm":{"appid":"a"}} gives "a" for ("mm","appid") and
        // "" for ("mm","appkey").
        String val = "";
        if (mSdkParamsJSON != null) {
            KJSONObject jo1 = mSdkParamsJSON.getJSONObject(key1);
            if (jo1 != null) {
                val = jo1.optString(key2, "");
            }
        }
        return val;
    }

    public String getUrlNickname() {
         String val = "";
         if (mSdkParamsJSON != null) {
             val = mSdkParamsJSON.optString("urlNickname");
         }
         return val;
     }

    public String getPayCode(String pProductId, String pPayType) {
        // Returns "0" rather than "" when the product or pay-type object is missing.
        String val = "0";
        if (mPayDataJSON != null) {
            KJSONObject tmpJo = mPayDataJSON.getJSONObject(pProductId);
            if (tmpJo != null) {
                tmpJo = tmpJo.getJSONObject(pPayType);
                if (tmpJo != null) {
                    val = tmpJo.getString("paycode", "0");
                }
            }
        }
        return val;
    }

    public String getPayProductName(String pProductId) {
        String val = "";
        if (mPayDataJSON != null) {
            KJSONObject tmpJo = mPayDataJSON.getJSONObject(pProductId);
            if (tmpJo != null) {
                val = tmpJo.getString("name", "");
            }
        }
        return val;
    }

    public String getPayPrice(String pProductId) {
        String val = "0";
        if (mPayDataJSON != null) {
            KJSONObject tmpJo = mPayDataJSON.getJSONObject(pProductId);
            if (tmpJo != null) {
                val = tmpJo.getString("price", "0");
            }
        }
        return val;
    }


        /**
     * sdk中的id
     *
     */
    public int getGameId() {
        // Prefers the "uc" object and falls back to "channel" only when "uc" is absent. Returns 0
        // when params are null or neither object exists.
        int id = 0;
        if (mSdkParamsJSON != null) {
            KJSONObject jo1 = mSdkParamsJSON.getJSONObject("uc");
            if (jo1 == null) {
                jo1 = mSdkParamsJSON.getJSONObject("channel");//没有uc字段时取channel字段
            }
            if (jo1 != null) {
                id = jo1.getInt("gameid");
            }
        }
        return id;
    }
}
