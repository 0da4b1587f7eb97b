/*
 * Static checks on values passed in by the game: verifyPayment rejects amounts of zero or less,
 * verifyServerId validates a prefixed server id and returns its numeric part, and verifyRoleId
 * only logs and never throws. Failures surface as DataException subclasses carrying the matching
 * code constant.
 */
package com.ixlero.sdk.exception;

import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;

/**
 * 进行数据异常验证
 * 
 */
public class DataVerification {

	/**
	 * @param roleId
	 * @throws RoleIdException
	 */
	public static void verifyRoleId(String roleId) throws RoleIdException {
		if (PPSConfigManager.isDebug)
			Log.i(PPSPlatform.TAG, "verifyRoleId");
	}

	/**
	 * @throws PaymentMoneyException
	 */
	public static void verifyPayment(int reqMoney) throws PaymentMoneyException {
		if (reqMoney <= 0) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "verifyPayment error");
			throw new PaymentMoneyException(DataException.PAYMENTMONEYEXCEPTION);
		} else {
			if (PPSConfigManager.isDebug)
				Log.i("pps-sdk", "verifyPayment");
		}

	}

	/**
	 * @param serverId
	 * @throws ServerIdException
	 */
	public static String verifyServerId(String serverId)
			throws ServerIdException {
		if (null != serverId && serverId.length() != 0) {
			if (!serverId.startsWith("ppsmobile_s") && !serverId.startsWith("ppsmobile_x")) {
				Log.i(PPSPlatform.TAG, "verifyServerId is error");
				throw new ServerIdException(DataException.SERVERIDEXCEPTION);
			}
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "verifyServerId");

			// Both accepted prefixes are eleven characters, so cutting by the length of one strips
			// either; for example "ppsmobile_x12" yields "12", while "ppsmobile_s0" or
			// "ppsmobile_sab" is rejected below.
			String server_id = serverId.substring("ppsmobile_s".length());

			try {
				int id = Integer.parseInt(server_id);
				if (id < 1) {
					throw new ServerIdException(DataException.SERVERIDEXCEPTION);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new ServerIdException(DataException.SERVERIDEXCEPTION);
			}
			// The digits come back as given, so leading zeros as in "007" are kept.
			return server_id;
		} else {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "verifyServerId is Empty");
			throw new ServerIdException(DataException.SERVERIDEXCEPTION);
		}
	}

}
