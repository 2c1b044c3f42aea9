/*
 * Wraps the raw Alipay result map and keeps only its resultStatus value. A null map or a missing
 * key leaves the status null.
 */
package com.telvolio.webapp.component.pay.alipay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 9000 成功，8000 处理中，6001 取消，6002 网络错误，4000 失败
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
