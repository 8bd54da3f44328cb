/*
 * Value object describing a failed request by message, response body and HTTP status code, any of
 * which may be absent. Equality and hashing use all three fields.
 */
package com.sydato.mobileclient;

public class Error {

	public final String message;
	public final String body;
	public final int statusCode;

	public Error(String message, String body, int statusCode) {
		this.message = message;
		this.body = body;
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		// Output begins with a newline and leaves out null fields and a zero status: Error("Not
		// found", null, 404) prints "\nmessage: Not found\nstatus code: 404".
		String result = "\n";
		if (this.message != null) {
			result += ("message: " + this.message);
		}
		if (this.body != null) {
			result += "\n";
			result += ("body: " + this.body);
		}
		if (this.statusCode != 0) {
			result += "\n";
			result += ("status code: " + this.statusCode);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Compares exact classes, so an Error is never equal to an instance of a subclass.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Error error = (Error) o;

		if (statusCode != error.statusCode) {
			return false;
		}
		if (message != null ? !message.equals(error.message) : error.message != null) {
			return false;
		}
		return !(body != null ? !body.equals(error.body) : error.body != null);
	}

	@Override
	public int hashCode() {
		int result = message != null ? message.hashCode() : 0;
		result = 31 * result + (body != null ? body.hashCode() : 0);
		result = 31 * result + statusCode;
		return result;
	}
}
