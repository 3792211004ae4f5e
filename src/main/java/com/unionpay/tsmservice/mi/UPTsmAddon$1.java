/*
 * Handler callback that routes message codes 0 and 1 to two static UPTsmAddon calls and reports
 * whether it handled the message.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1 implements Handler.Callback
{
	final UPTsmAddon owner;
	
	UPTsmAddon$1(UPTsmAddon paramUPTsmAddon)
	{
		this.owner = paramUPTsmAddon;
	}

	@Override
	public final synchronized boolean handleMessage(Message message)
	{
		boolean isSuccess = false;
		// Any other code returns false, so the Handler falls back to its own handleMessage.
		switch (message.what)
		{
		case 0:
			UPTsmAddon.access$4100();
			isSuccess = true;
			break;
		case 1:
			UPTsmAddon.access$4600();
			isSuccess = true;
			break;
		default:
			break;
		}
		return isSuccess;
	}
}
