package com.dalroro.sec.invoke;

/**
 * 安全中心响应结构
 */
public class SecurityResponse {

	/**
	 * Null until an interceptor decides; false marks the request unsafe.
	 */
	private Boolean isSecurity;
	/**
	 * 1 answers resultData as a JSON body; any other value redirects to resultData.
	 */
	private int resultType;
	/**
	 * The JSON body or the redirect location of an unsafe request.
	 */
	private String resultData;

	/**
	 * @return the isSecurity
	 */
	public Boolean getIsSecurity() {
		return isSecurity;
	}

	/**
	 * @param isSecurity
	 *            the isSecurity to set
	 */
	public void setIsSecurity(Boolean isSecurity) {
		this.isSecurity = isSecurity;
	}

	/**
	 * @return the resultType
	 */
	public int getResultType() {
		return resultType;
	}

	/**
	 * @param resultType
	 *            the resultType to set
	 */
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * @return the resultData
	 */
	public String getResultData() {
		return resultData;
	}

	/**
	 * @param resultData
	 *            the resultData to set
	 */
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

}
