/*
 * A plain mutable holder for the strings that describe a shared item and its prompt texts, with a
 * getter and a setter for each and no validation.
 */
package app.dialog;

public class ShareLinks {
	/**
	 * The fields are package-private, so code in app.dialog can read or write them without going
	 * through the accessors.
	 */
	String name;
	String link;
	String thumbnail;
	String tag;
	String title;
	String message;
	String positiveText;
	String negativeText;

	/**
	 * Every field stays null until its setter runs.
	 */
	public ShareLinks(){}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTag() {
		return tag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveText() {
		return positiveText;
	}

	public String getNegativeText() {
		return negativeText;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}

	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}
}
