/*
 * Three-way result of a version check, declared from newest to forced update.
 */
package com.briveno.android.enums;

/**
 * 版本状态：最新、可升级、必须升级
 */
public enum MobileVersionState {
	NEWEST, SUPPORT, MUST_UPDATE
}
