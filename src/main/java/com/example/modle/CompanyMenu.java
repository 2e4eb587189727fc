/*
 * Empty Serializable class with a fixed serialVersionUID; it carries no data.
 */
package com.example.modle;

import java.io.Serializable;

/**
 *
 * 用途 商家菜单
 */
public class CompanyMenu implements Serializable {
	private static final long serialVersionUID = 1L;
}
