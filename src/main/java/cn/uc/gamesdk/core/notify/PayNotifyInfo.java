package cn.uc.gamesdk.core.notify;

import cn.uc.gamesdk.info.OrderInfo;

/**
 * 支付页或计费通知的支付结果，即回调游戏的订单
 */
public class PayNotifyInfo extends OrderInfo {
}
