/*
 * Background service that uploads an avatar through a SOAP 1.1 call: it reads the image string,
 * token and a serialized MyHttpTransport from the intent, calls uploadAvatar, and broadcasts the
 * first property of the reply under action UPLOAD_AVATAR_RESULT with extra result. Intents are
 * handled one at a time on the IntentService worker thread.
 */
package com.pelvafen.parking.http;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class UploadImage extends IntentService {

    public UploadImage() {
        super("UploadImage");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imageStr = intent.getStringExtra("iconStr");
        String token = intent.getStringExtra("token");
        // The sender must put a MyHttpTransport under transport; the cast fails for any other
        // type.
        MyHttpTransport transport = (MyHttpTransport) intent.getSerializableExtra("transport");
        String result = "";
        String methodName = "uploadAvatar";
        String NAMESPACE = "http://appservice.example";
        String SOAP_ACTION = NAMESPACE + "/"
                + methodName;
        SoapObject rpc = new SoapObject(NAMESPACE, methodName);
        /* 添加属性 */
        rpc.addProperty("token", token);// 请求参数属性
        rpc.addProperty("image", imageStr);// 请求参数属性
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的 WebService
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpc);
        try {
            // Any failure of the call is printed and ends the work without a broadcast, so
            // listeners hear nothing on error.
            transport.call(SOAP_ACTION, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        SoapObject body = (SoapObject) envelope.bodyIn;
        result = body.getProperty(0).toString();
        Log.e("result",result);
        Intent broadIntent = new Intent();
        broadIntent.setAction("UPLOAD_AVATAR_RESULT");
        broadIntent.putExtra("result", result);
        sendBroadcast(broadIntent);
    }

}
