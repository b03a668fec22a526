/*
 * Holds one static flag that callers set directly; release only sets it back to false.
 */
package cn.uc.gamesdk.core.control.resource;

/**
 * 登录界面的资源是否已初始化：登录界面打开时置为true，关闭时释放。
 */
public class ResourceState {
    public static boolean isInitialized = false;

    public static void release() {
        isInitialized = false;
    }
}
