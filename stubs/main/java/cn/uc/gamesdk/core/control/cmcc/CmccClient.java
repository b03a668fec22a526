/*
 * Stand-in for the mobile carrier's billing client's download step, which downloads and authenticates the billing
 * credential for a billing point (product, content and channel ids) from the carrier. No carrier service can be
 * reached here, so the download never succeeds: step 1 fails without a billing point, step 2 (the connection to the
 * carrier) fails always.
 */
package cn.uc.gamesdk.core.control.cmcc;

import cn.uc.gamesdk.core.data.PayOrderInfo;

public class CmccClient {
	private String productId;
	private String contentId;
	private String channelId;
	private PayOrderInfo orderInfo;

	public CmccClient(String productId, String contentId, String channelId) {
		this.productId = productId;
		this.contentId = contentId;
		this.channelId = channelId;
	}

	public void setOrderInfo(PayOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public PayOrderInfo getOrderInfo() {
		return orderInfo;
	}

	/** -1 on success, else the number of the failing step. */
	public int download() {
		if (productId == null || contentId == null || channelId == null) {
			return 1;
		}
		return 2;
	}
}
