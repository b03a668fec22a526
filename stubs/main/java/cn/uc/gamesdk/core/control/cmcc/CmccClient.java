/*
 * Stand-in for the mobile carrier's billing client's download step, which downloads and authenticates the billing
 * credential for a billing point (product, content and channel ids) from the carrier. No carrier service can be
 * reached here, so the download always fails at its first step, the connection to the carrier.
 */
package cn.uc.gamesdk.core.control.cmcc;

import cn.uc.gamesdk.core.data.PayOrderInfo;

public class CmccClient {
	private PayOrderInfo orderInfo;

	/**
	 * The three ids are dropped here; download never uses them.
	 */
	public CmccClient(String productId, String contentId, String channelId) {
	}

	public void setOrderInfo(PayOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public PayOrderInfo getOrderInfo() {
		return orderInfo;
	}

	/** -1 on success, else the number of the failing step. */
	public int download() {
		return 1;
	}
}
