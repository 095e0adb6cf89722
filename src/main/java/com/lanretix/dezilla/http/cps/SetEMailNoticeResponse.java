/*
 * Reads only the result code: success or -1 returns this object, and any other code is parsed into
 * a CpsErrorResponse and returned instead.
 */
package com.lanretix.dezilla.http.cps;

import com.lanretix.dezilla.common.LogUtil;

import org.jsoup.nodes.Document;

public class SetEMailNoticeResponse extends CpsResponse{

	@Override
	protected CpsResponse parseDocument(final Document doc) {

		LogUtil.debug("ExecCouponThanksResponse",  "createResponse: document=" + doc);

		super.parseDocument(doc);

		if( isSuccess() ){
		}else if( resultCode == -1 ){
			// XML不正
		}else{
			return new CpsErrorResponse().parseDocument(doc);
		}
		return this;
	}
}
