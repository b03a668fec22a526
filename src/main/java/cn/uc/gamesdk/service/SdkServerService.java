/*
 * Forwards a request from script to the SDK server. callSdkServer reads url, service and data,
 * encrypts the fields that ServiceConfig lists for that service, adds the current sid and calls
 * ApiClient. A sid in a successful reply restarts the sid refresh. Code 133 refreshes the crypto
 * key and resends once with the plaintext fields restored, and code 134 becomes a password
 * message. processPassword fills a map with those plaintext values so the retry can re-encrypt
 * them under the new key; isSynch reports false for every action.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.control.LoginCtrl;
import cn.uc.gamesdk.core.control.ServiceConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkServer service
 *
 */
public class SdkServerService extends Service
{
    public static final String CLASS_NAME = "SdkServerService";
    public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

    /**
     * 保存originalPassword并将paramObj中对应服务对应字段的值加密
     *
     * @param service          服务名称
     * @param paramDataObj     请求参数JSONObject对象
     * @param originalPassword 用于保存原始密码的Map
     * @return 成功时返回true，失败时返回false
     */
    private boolean processPassword(String service, JSONObject paramDataObj, Map<String, String> originalPassword)
    {
        boolean ret = false;
        if (StringUtil.isEmpty(service))
        {
            Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的service为空！", null, 2, "core_3.2.3");
            return ret;
        }

        if (null == paramDataObj)
        {
            Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的paramDataObj为空!", null, 2, "core_3.2.3");
            return ret;
        }
        if (null == originalPassword)
        {
            Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的originalPassword为空!", null, 2, "core_3.2.3");
            return ret;
        }

        // From here the result is true unless a field fails, so a service not found in the config
        // is sent with no field encrypted.
        ret = true;
        JSONArray sdkServerServiceConfig = ServiceConfig.getConfig();
        try
        {
            for (int configRead = 0; configRead < sdkServerServiceConfig.length(); configRead++)
            {
                // 遍历本地存储配置文件中的service，找到请求的service
                JSONObject serviceConfig = sdkServerServiceConfig.getJSONObject(configRead);
                String serviceName = serviceConfig.optString("service");
                // Entries with an empty or different service name are skipped, and only the first
                // matching entry is processed because the loop body returns after it.
                if ((!StringUtil.isNotEmpty(serviceName)) || (!service.equals(serviceName)))
                {
                    continue;
                }

                // 找到后，遍历每个请求字段，保存原值并加密
                JSONArray serviceFields = serviceConfig.getJSONArray("fields");
                for(int fieldCounter = 0; fieldCounter < serviceFields.length(); fieldCounter++)
                {
                    JSONObject serviceField = serviceFields.getJSONObject(fieldCounter);
                    String serviceFieldName = serviceField.optString("name");
                    // 字段的加密方式
                    int securityFmt = serviceField.optInt("securityFmt");
                    if(StringUtil.isEmpty(serviceFieldName))
                    {
                        Logger.report(CLASS_NAME, "processPassword", "resource", "本地保存的sdkServer_service_config.json异常，" + "本地存储的文件内容为" + sdkServerServiceConfig.toString(), null, 2, "core_3.2.3");
                        return false;
                    }

                    // getString throws when the request lacks a listed field, which lands in the
                    // JSONException branch and returns false.
                    String serviceFieldValue = paramDataObj.getString(serviceFieldName);
                    // The plaintext is saved before encryption so callSdkServer can restore it for
                    // a retry.
                    originalPassword.put(serviceFieldName, serviceFieldValue);

                    //加密操作，按加密方式使用类型1或类型2
                    switch(securityFmt)
                    {
                        // securityFmt 1 and 2 select the two CryptoUtil encryption types; 0, which
                        // optInt gives when the key is absent, or any other value fails the whole
                        // call.
                        case 1:
                            paramDataObj.put(serviceFieldName, CryptoUtil.encrypt(1, serviceFieldValue));
                            break;
                        case 2:
                            paramDataObj.put(serviceFieldName, CryptoUtil.encrypt(2, serviceFieldValue));
                            break;
                        default:
                            Logger.report(CLASS_NAME, "processPassword", "resource", "本地保存的sdkServer_service_config.json配置信息异常，" + "本地存储的文件内容为" + sdkServerServiceConfig.toString(), null, 2, "core_3.2.3");
                            return false;
                    }
                }
                // 一旦处理完指定的service之后包括加密和存储原密码操作之后，马上返回，不再循环下去
                return ret;
            }
        }
        catch (JSONException e)
        {
            Logger.report(CLASS_NAME, "processPassword", "resource", "sdkServer_service_config.json解析异常，" + "本地存储的文件内容为"
                    + sdkServerServiceConfig.toString(), null, 2, "core_3.2.3");
            ret = false;
        }
        catch (Exception e)
        {
            // Other exceptions, such as ones raised while encrypting, are reported and also make
            // the result false.
            Logger.report(CLASS_NAME, "processPassword", "resource", "对密码进行RSA加密异常", null, 2, "core_3.2.3");
            ret = false;
        }
        return ret;
    }

    /**
     * @param retryCount 加密验证失败时的重试次数
     * @param data 请求参数
     * @param callbackId js回调函数
     * @return 页面处理结果
     */
    public ServiceResult callSdkServer(int retryCount, JSONObject data, String callbackId)
    {
        ServiceResult ret;
        try
        {
            // url is null, not empty, when the page omits it.
            String url = data.optString("url", null);//待请求地址
            String service = data.optString("service");
            JSONObject paramObj = data.optJSONObject("data");
            if (paramObj == null)
            {
                paramObj = new JSONObject();
                Logger.logInfo(CLASS_NAME, "callSdkServer", "paramObj " + "没有data传递");
            }

            String currentSid = GlobalVars.currentSid;
            // 为密码字段进行加密
            Map<String, String> originalPassword = new HashMap<String, String>();

            // Any failure in processPassword stops the call with an error result whose message is
            // empty.
            if (!processPassword(service, paramObj, originalPassword))
            {
                return ServiceResultConverter.toErrorResult("");
            }
            // sid is added after encryption and overwrites any sid the page sent.
            paramObj.put("sid", currentSid);
            ApiResult apiResult = ApiClient.call(url, service, paramObj.toString(), "core_3.2.3");

            if (apiResult.isSuccess())
            {
                // Only a JSONObject payload is inspected; a non-empty sid in it restarts the
                // refresh with the returned timeout, which is 0 if absent.
                if (apiResult.getData() instanceof JSONObject)
                {
                    JSONObject dataInfo = apiResult.getData();
                    String sid = dataInfo.optString("sid");
                    int timeout = dataInfo.optInt("timeout");
                    if (sid != null && !"".equals(sid))
                    {
                        LoginCtrl.startSidRefresh(sid, timeout);
                    }
                }
                return ServiceResultConverter.toSuccessResult(apiResult.toJson());
            }
            else
            {
                // For code 133 the key is refreshed first; if the refresh fails, the page gets a
                // no-response message and no retry is made.
                if(apiResult.getCode() == 133)
                {
                    // 重新提交请求
                    if(!CryptoUtil.refreshKey())
                    {
                        return ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
                    }
                    else
                    {
                        // With retries left, each encrypted field in paramObj is replaced by its
                        // saved plaintext. When data carried a data object, paramObj is that same
                        // object, so the nested call reads plaintext and encrypts it again with
                        // the fresh key.
                        if(retryCount > 0)
                        {
                            Iterator<String> it = originalPassword.keySet().iterator();
                            while(it.hasNext())
                            {
                                String key = it.next();
                                if(originalPassword.containsKey(key))
                                {
                                    paramObj.remove(key);
                                    paramObj.put(key, originalPassword.get(key));
                                }
                                else
                                {
                                    Logger.report(CLASS_NAME, "callSdkServer", "INNER", "对" + service + "重新发送请求时出现异常，重新发送请求中，无" + key + "属性", null, 2, "core_3.2.3");
                                    return ServiceResultConverter.toErrorResult("网络错误。");
                                }
                            }

                            // execute starts with retryCount 1, so at most one resend happens: the
                            // nested call runs with 0, and a second 133 ends in the network error
                            // below.
                            return callSdkServer(retryCount - 1, data, callbackId);
                        }
                        else
                        {
                            return ServiceResultConverter.toErrorResult("网络错误。");
                        }
                    }
                }
                else if (apiResult.getCode() == 134)
                {
                    // Code 134 is turned into a fixed message asking the user to enter the
                    // password again.
                    return ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");
                }
                else
                {
                    // Any other failure code passes the server's own message through to the page.
                    return ServiceResultConverter.toErrorResult(apiResult.getMessage());
                }
            }
        }
        catch (JSONException e)
        {
            // The failure is reported with the requested service name and turned into an error
            // result whose message starts with Method=callSdkServer.
            Logger.report(CLASS_NAME, "callSdkServer", "json", "为请求添加sid异常，将影响请求的进行。请求的service为" + data.optString("service"), null, 2, "core_3.2.3");
            ret = ServiceResultConverter.toErrorResult("callSdkServer", e);

        }
        return ret;
    }

    @Override
    public ServiceResult execute(String action,
                                 JSONObject data,
                                 String callbackId)
    {
        if (action.equals(METHOD_CALL_SDK_SERVER))
        {
            // Every request starts with one retry allowed.
            return callSdkServer(1, data, callbackId);
        }
        return null;
    }

    @Override
    public boolean isSynch(String action)
    {
        return false;
    }

}
