package com.dravalix.fanxian;

import android.content.Context;
import android.content.Intent;

import com.lanrotor.sdk.service.WwsService;

/**
 * Sets up the third-party SDKs the game carries: starts the WWS SDK's service, which reports the
 * channel's install.
 */
public class ThirdPartSdk {

	public ThirdPartSdk(Context context) {
		context.startService(new Intent(context, WwsService.class));
	}
}
