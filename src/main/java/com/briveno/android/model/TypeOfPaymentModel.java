/*
 * Declares no fields, so ignoreUnknown skips any key the base class does not bind.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 费用组合
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeOfPaymentModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 1876632572181650306L;

}
