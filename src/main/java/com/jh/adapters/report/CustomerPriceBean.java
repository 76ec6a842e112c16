package com.jh.adapters.report;

/**
 * What CustomerReportManagerHolder keeps for a custom network's slot id.
 */
public class CustomerPriceBean {
}
