/*
 * Performs the actual network call for a request: checks connectivity, then either wraps the query
 * parameters in a SOAP 1.2 envelope and POSTs it to a fixed service endpoint, or issues a plain
 * GET to the built URL. The response body is parsed as XML and the text of the first return
 * element is handed to the entity's json2Entity, so the payload is expected inside that element. A
 * socket timeout is rethrown as TimeoutException; no connection raises NoNetworkException.
 */
package com.pelvafen.parking.http;

import android.text.TextUtils;

import com.pelvafen.parking.activity.base.BaseApplication;
import com.pelvafen.parking.entity.BaseJsonEntity;
import com.pelvafen.parking.exception.NetworkException;
import com.pelvafen.parking.exception.NoNetworkException;
import com.pelvafen.parking.exception.ServerException;
import com.pelvafen.parking.exception.TimeoutException;
import com.pelvafen.parking.util.LogUtils;
import com.pelvafen.parking.util.PhoneStateUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OkHttpRequestRemote<T extends BaseJsonEntity<T>> extends OkHttpRequest<T> {


    public OkHttpRequestRemote(BaseJsonEntity<T> jsonEntity) {
        super(jsonEntity);
    }

    @Override
    public T getData(Map<String, String> map, String mothed) throws TimeoutException,NetworkException, IOException , ServerException{

        // getJsonStringRequest relies on the '?' that buildUrl always puts in mUrlWithParams to
        // split base URL from parameters.
        buildUrl(map);
        String json;
        try {
            json = this.getJsonStringRequest(this.mUrlWithParams, null, mothed);
        } catch (SocketTimeoutException e) {
            throw new TimeoutException();
        }
        LogUtils.e("Request","request json > "+ (json==null?"null":json));
        // json is null when no return element was found or parsing failed; json2Entity receives it
        // as is.
        return jsonEntity.json2Entity(json);
    }


    private String getJsonStringRequest(String strURL,Map<String,String> header,String mothed) throws IOException, NoNetworkException {

        if( !PhoneStateUtil.hasInternet(BaseApplication.getContext())){
            throw new NoNetworkException();
        }

        LogUtils.e("Request", strURL);
        // Splits at the first '?'; e.g. base/path/getList?a=1&b=2 gives urlStr base/path/getList
        // and params a=1&b=2, while a URL ending in '?' gives empty params.
        String urlStr = strURL.substring(0,strURL.indexOf("?"));
        String params = strURL.endsWith("?")? "":strURL.substring(strURL.indexOf("?")+1);
        LogUtils.e("Request", "params > "+params);

        Request.Builder builder = new Request.Builder();
        // mothed must be non-null; any value other than POST, in any letter case, falls through to
        // GET.
        if(MOTHED_POST.equals(mothed.toUpperCase())){
            // the last path segment of the url names the SOAP operation
            String operation = urlStr.substring(urlStr.lastIndexOf("/") + 1);
            String[] args = params.split("&");
            StringBuffer content = new StringBuffer();
            content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            content.append("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:app=\"http://appservice.example\">");
            content.append("<soap:Header/>");
            content.append("<soap:Body>");
            content.append("<app:").append(operation).append(">");
            for (int i = 0; i < args.length; i++){
                int index = args[i].indexOf("=");
                // Skips pairs with no '=' or an empty value, so both 'a=' and 'a' produce no
                // element at all.
                if (index < 0 || index == args[i].length() - 1){
                    continue;
                }
                // Values were URL-encoded by map2String, so they are decoded here and then
                // HTML-escaped for the XML body; keys go in unescaped as element names.
                String[] item = {args[i].substring(0, index), URLDecoder.decode(args[i].substring(index + 1), "UTF-8")};
                content.append("<app:").append(item[0]).append(">");
                content.append(TextUtils.htmlEncode(item[1]));
                content.append("</app:").append(item[0]).append(">");
            }
            content.append("</app:").append(operation).append(">");
            content.append("</soap:Body>");
            content.append("</soap:Envelope>");

            // The operation name comes from the original URL's last path segment, but every POST
            // goes to this one service endpoint.
            builder.url("http://soap.example:8080/services/AppService?wsdl");
            LogUtils.e("Request", "POST > "+ content.toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8"), content.toString());
            builder.post(requestBody);
        }else{
            builder.url(strURL);
            builder.get();
        }

        // The only caller passes null, so no headers are added on the current path.
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();
        //创建一个OkHttpClient
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Response response = mOkHttpClient.newCall(request).execute();

        if (response != null) {
            ByteArrayInputStream is = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                String result = response.body().string();
                LogUtils.e("Request", result);
                is = new ByteArrayInputStream(result.getBytes());
                xpp.setInput(is, "UTF-8");
                int eventType = xpp.getEventType();
                String tag = null;
                // the first text inside a <return> element is the response payload
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // END_TAG does not reset tag, so text after a closed element still
                            // counts as that element's; an empty return element followed by
                            // whitespace returns that whitespace.
                            tag = xpp.getName();
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            if ("return".equals(tag)) {
                                return xpp.getText();
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {
                // Malformed XML is printed and falls through to return null.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }


}
