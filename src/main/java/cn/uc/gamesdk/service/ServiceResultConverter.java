/*
 * Builds the ServiceResult objects that services return to the bridge, all with status OK. Errors
 * and wrapped successes go through toServiceResult, which writes data, success and msg into a JSON
 * envelope, while toSuccessResult passes a caller's JSON through unwrapped. A plain success with
 * no data and a blank message reuses one shared DEFAULT_RESULT instead of building a new object.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用来转换ServiceResult对象的一个工具类
 * 
 * 
 */
public class ServiceResultConverter
{
    public static final String CLASS_NAME = "ServiceResultConverter";

    private static final String KEY_DATA = "data";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MSG = "msg";
    private static final String KEY_CODE = "code";
    /**
     * Shared by every plain success result, so a caller that changes the JSON it receives changes
     * it for all later results too.
     */
    private static final JSONObject DEFAULT_RESULT = new JSONObject();

    static
    {
        try
        {
            // org.json drops a key that is put with null, so this object ends up holding only
            // success and code.
            DEFAULT_RESULT.put(KEY_DATA, null);
            DEFAULT_RESULT.put(KEY_SUCCESS, true);
            DEFAULT_RESULT.put(KEY_MSG, null);
            DEFAULT_RESULT.put(KEY_CODE, 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 将未找到service/action的情况封装成ServiceResult对象
     * 
     * @param service 服务名称
     * @param action 在这个service下具体的动作
     */
    public static ServiceResult toActionNotFoundResult(String service, String action)
    {
        // For example, service Pay with action x gives the message "Service=Pay,Action=x not
        // found".
        return toErrorResult("Service=" + service + ",Action=" + action + " not found");
    }

    /**
     * 将出错的情况信息封装成ServiceResult对象
     * 
     * @param errorMsg 错误信息
     */
    public static ServiceResult toErrorResult(String errorMsg)
    {
        // data is null, so the error envelope holds only success false and msg, and msg is also
        // left out when errorMsg is null.
        return toServiceResult(false, null, errorMsg);
    }

    /**
     * 将发生异常的情况信息封装成ServiceResult对象
     * 
     * @param action 动作
     * @param rt 异常
     */
    public static ServiceResult toErrorResult(String action, Exception rt)
    {
        // For example, a JSONException in getPaymentInfo becomes Method=getPaymentInfo,Error=
        // followed by the exception's message.
        return toErrorResult("Method=" + action + ",Error=" + rt.getMessage());
    }

    /**
     * 将发生异常的情况信息封装成ServiceResult对象后转为字符串
     *
     * @param action 动作
     * @param rt 异常
     */
    public static String toErrorResultStr(String action, Exception rt)
    {
        return toErrorResult("Method=" + action + ",Error=" + rt.getMessage()).toString();
    }

    /**
     * 将请求结果封装成ServiceResult对象
     * 
     * @param success 请求是否成功
     * @param data 附加要封装的信息
     * @param message 描述信息
     */
    private static ServiceResult toServiceResult(boolean success, Object data, String message)
    {
        JSONObject result;
        // Only this shared branch carries code 1; newly built envelopes have no code key.
        if (success && data == null && StringUtil.isBlank(message))
        {
            result = DEFAULT_RESULT;
        }
        else
        {
            result = new JSONObject();
            try
            {
                // Null data or a null message leaves that key out, as in DEFAULT_RESULT.
                result.put(KEY_DATA, data);
                result.put(KEY_SUCCESS, success);
                result.put(KEY_MSG, message);
            }
            catch (JSONException ex)
            {
                Logger.report(CLASS_NAME, "toServiceResult", "json", "", ex, 2, "core_3.2.3");
            }
        }
        return new ServiceResult(ServiceResult.Status.OK, result);
    }

    /**
     * 成功的请求封装成ServiceResult操作
     * 
     * @param str 结果数据
     */
    public static ServiceResult toSuccessResult(JSONObject str)
    {
        // The given JSON becomes the whole result, with no success or msg keys added.
        return new ServiceResult(ServiceResult.Status.OK, str);
    }

    /**
     * 操作成功的情况封装成ServiceResult对象
     * 
     * @param data 附加要封装的信息
     */
    public static ServiceResult toWrapSuccessResult(Object data)
    {
        // The empty message counts as blank, so toWrapSuccessResult(null) always returns
        // DEFAULT_RESULT.
        return toServiceResult(true, data, "");
    }
}
