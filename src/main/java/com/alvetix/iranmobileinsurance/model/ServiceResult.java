/*
 * Generic result envelope holding a resultCode and message plus a single Data item and a DataList,
 * both of type T.
 */
package com.alvetix.iranmobileinsurance.model;

import java.util.List;

public class ServiceResult<T> {
    public int resultCode;
    public String resultMessage;
    public T Data;
    public List<T> DataList;
}
