/*
 * Describes the newest released app build: its download address, version string, release notes and
 * a MobileVersionState value. Unlike the other models, its fields carry no @JsonProperty, so
 * Jackson binds them through the getter and setter names and expects keys such as downloadUrl and
 * versionState.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.briveno.android.enums.MobileVersionState;

import java.io.Serializable;

/**
 * 移动应用软件更新DTO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileAppUpdateModel extends TravelCommonModel implements
		Serializable {

	private static final long serialVersionUID = 3407308371135835601L;

	/**
	 * 发布的最新版本下载地址
	 */
	private String downloadUrl;
	/**
	 * 线上的最新版本号
	 */
	private String newestVersion;
	/**
	 * 版本发布日志
	 */
	private String releaseNote;

	/**
	 * 版本状态
	 */
	private MobileVersionState versionState;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getNewestVersion() {
		return newestVersion;
	}

	public void setNewestVersion(String newestVersion) {
		this.newestVersion = newestVersion;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	/**
	 * Under Jackson's default settings, versionState is matched by enum constant name. A value
	 * that is not one of MobileVersionState's constants fails the parse; ignoreUnknown only skips
	 * unknown keys, not unknown enum values.
	 */
	public MobileVersionState getVersionState() {
		return versionState;
	}

	public void setVersionState(MobileVersionState versionState) {
		this.versionState = versionState;
	}

	@Override
	public String toString() {
		return "MobileAppUpdateModel [downloadUrl=" + downloadUrl
				+ ", newestVersion=" + newestVersion + ", releaseNote="
				+ releaseNote + ", versionState=" + versionState + "]";
	}

}
