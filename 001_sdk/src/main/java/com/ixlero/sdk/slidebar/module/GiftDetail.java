/*
 * Data holder for one game and its gift packs; PACKS_LIST holds the Card entries. The fields are
 * public and start as null.
 */
package com.ixlero.sdk.slidebar.module;

import java.util.List;

/**
 * 功能描述 礼包实体类
 * 
 */
public class GiftDetail {
	public String game_hash;
	public String game_download;
	public String bbs_id;
	public String GAME_ID;
	public String GAME_NAME;
	public String GAME_CLASS;
	public String GAME_SIZE;
	public String GAME_ICON;
	public String GAME_DESC_SHORT;
	public String GAME_FLAG;
	public List<Card> PACKS_LIST;

	public String getGame_id() {
		return GAME_ID;
	}

	public void setGame_id(String game_id) {
		this.GAME_ID = game_id;
	}

	public String getGame_name() {
		return GAME_NAME;
	}

	public void setGame_name(String game_name) {
		this.GAME_NAME = game_name;
	}

	public String getGame_class() {
		return GAME_CLASS;
	}

	public void setGame_class(String game_class) {
		this.GAME_CLASS = game_class;
	}

	public String getGame_size() {
		return GAME_SIZE;
	}

	public void setGame_size(String game_size) {
		this.GAME_SIZE = game_size;
	}

	/**
	 * Backed by GAME_DESC_SHORT; the accessor name differs from the field.
	 */
	public String getGame_short_desc() {
		return GAME_DESC_SHORT;
	}

	public void setGame_short_desc(String game_short_desc) {
		this.GAME_DESC_SHORT = game_short_desc;
	}

	public String getBbs_id() {
		return bbs_id;
	}

	public void setBbs_id(String bbs_id) {
		this.bbs_id = bbs_id;
	}

	/**
	 * getPic_dir and setPic_dir read and write GAME_ICON.
	 */
	public String getPic_dir() {
		return GAME_ICON;
	}

	public void setPic_dir(String pic_dir) {
		this.GAME_ICON = pic_dir;
	}

	public String getGame_download() {
		return game_download;
	}

	public void setGame_download(String game_download) {
		this.game_download = game_download;
	}

	public String getGame_hash() {
		return game_hash;
	}

	public void setGame_hash(String game_hash) {
		this.game_hash = game_hash;
	}

	public String getGAME_FLAG() {
		return GAME_FLAG;
	}

	public void setGAME_FLAG(String gAME_FLAG) {
		GAME_FLAG = gAME_FLAG;
	}

	/**
	 * Exposes PACKS_LIST; the setter stores the caller's list itself, so later changes to that
	 * list show through.
	 */
	public List<Card> getCARD_LIST() {
		return PACKS_LIST;
	}

	public void setCARD_LIST(List<Card> cARD_LIST) {
		this.PACKS_LIST = cARD_LIST;
	}

}
