/*
 * Maps the app's exception types to a message and an error code, and shows the message as a short
 * toast. getErrorInfo tests the types in a fixed order and returns a two-element array of message
 * and code. showErrorToast reads the message from that array.
 */
package com.pelvafen.parking.activity.base;

import android.content.Context;
import android.widget.Toast;

import com.pelvafen.parking.R;
import com.pelvafen.parking.exception.JsonServerException;
import com.pelvafen.parking.exception.NetworkException;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.exception.ServerException;
import com.pelvafen.parking.exception.TimeoutException;

/**
 * 异常处理类
 */
public class ExceptionHelper {
	/**
	 * Used both to read string resources and as the toast's context.
	 */
	private Context mContext = null;

	public ExceptionHelper(Context context) {
		mContext = context;
	}

	/** 获取错误信息**/
	public String[] getErrorInfo(Exception ie) {
		String timeoutExceptionMsg = mContext.getString(R.string.err_request_timeout);
		String networkExceptionMsg = mContext.getString(R.string.err_server_error);
		String noNetworkExceptionMsg = mContext.getString(R.string.comm_no_internet);

		String errorMsg = null;
		String errCode = null;

		// Null input returns null rather than an array, and showErrorToast indexes that result
		// directly.
		if (ie == null) {
			return null;
		}else {
            // First match wins. An unlisted type yields {null, null}; a timeout sets only the
            // message, while no-network and JSON errors use an empty code.
            if (ie instanceof NoNetworkException) {
                errCode = "";
                errorMsg = noNetworkExceptionMsg;
            } else if (ie instanceof JsonServerException) {
                errCode = "";
                errorMsg = networkExceptionMsg;
            } else if (ie instanceof ServerException) {
                errCode = ((ServerException) ie).getErrorCode();
                errorMsg = ((ServerException) ie).getMessage();
            } else if (ie instanceof TimeoutException) {
                errorMsg = timeoutExceptionMsg;
            } else if (ie instanceof NetworkException) {
                errCode = ((NetworkException) ie).getErrorCode();
                errorMsg = networkExceptionMsg;
            }

            return new String[]{errorMsg, errCode};
        }
	}

	public void showErrorToast(Exception ie) {
		String errorMsg = getErrorInfo(ie)[0];

		// A null message, such as one from an unlisted exception type, shows no toast.
		if (errorMsg != null) {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
