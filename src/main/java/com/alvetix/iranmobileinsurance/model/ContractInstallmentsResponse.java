/*
 * One contract installment record, with text codes and dates plus the installment and received
 * amounts as long values.
 */
package com.alvetix.iranmobileinsurance.model;

public class ContractInstallmentsResponse {
    public String controlCode;
    public String documentType;
    public String paymentType;
    public String paymentBankDate;
    public String maturityDate;
    public long installmentAmount;
    public long receivedAmount;
}
