/*
 * Stand-in for the mobile carrier's phone-bill billing client: its manager of the billing credential ("kul"), which
 * the real client saves, queries from the carrier, logs in with and charges with. No carrier billing service can be
 * reached here, so nothing is ever paid: no kul is saved, a query fails, a login is refused and a charge answers
 * unpaid. Only a test's own call (reset) changes what the carrier answers to a query.
 */
package cn.uc.gamesdk.core.control.cmcc;

import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.data.PayOrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class KulManager {
	/** The carrier's answer to a query: 1 query failed, 0 kul to be downloaded, -1 kul issued now. */
	private static int queryAnswer = 1;
	/** The saved kul; the carrier issues one only when it answers -1. */
	private static String savedKul = null;

	private PayOrderInfo orderInfo = new PayOrderInfo();

	/** A test's own call: drops the saved kul and sets what the carrier answers to the next queries. */
	public static void reset(int answer) {
		savedKul = null;
		queryAnswer = answer;
	}

	/** -1 when a saved kul is held. */
	public int checkKul() {
		return savedKul != null ? -1 : 1;
	}

	public int queryKul() {
		if (queryAnswer == -1) {
			// The kul is a time-stamped string; checkKul and login only look at whether one is
			// held, never at its content.
			savedKul = "kul-" + System.currentTimeMillis();
		}
		return queryAnswer;
	}

	public void initParams() {
		// the request parameters (device id, timeouts) would go only to the carrier, which can't be reached here
	}

	/** -1 when the carrier accepts the kul; 2 without a kul; 3 when the carrier can't be reached (always here). */
	public int login() {
		return savedKul == null ? 2 : 3;
	}

	/** Always unpaid: the charge can't reach the carrier (and login never lets a charge start). */
	public ApiResult pay(float amount, PaymentInfo paymentInfo) {
		return ApiResult.failure(-8, "未支付：无法连接移动计费服务");
	}

	public PayOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(PayOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
}
