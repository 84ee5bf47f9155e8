package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * Extra game information for the user center.
 */
public class ExInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cpServiceContact;

	public String getCpServiceContact() {
		return cpServiceContact;
	}

	public void setCpServiceContact(String cpServiceContact) {
		this.cpServiceContact = cpServiceContact;
	}
}
