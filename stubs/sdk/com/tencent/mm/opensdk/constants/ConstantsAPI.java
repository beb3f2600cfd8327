// Stand-in for the WeChat Open SDK (WeChat Pay, billing): command types.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {

	int COMMAND_PAY_BY_WX = 5;
}
