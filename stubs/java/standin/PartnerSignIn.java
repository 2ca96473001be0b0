/*
 * Stand-in for the partners' sign-in SDKs (Fengxing, Haixin), which can't be had here.
 * It signs this device in at once and gives the partner's user id and name for it.
 */
package standin;

import android.content.Context;

import com.cq.utils.Device;

public class PartnerSignIn {

	public static String userId(Context context, String partner) {
		return partner + "_" + Device.getDeviceId(context);
	}

	public static String userName(Context context, String partner) {
		return partner + "用户";
	}
}
