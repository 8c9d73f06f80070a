package com.valnonor.haihai.data;

import java.io.Serializable;
import java.util.List;

/**
 * A question about a university with its options; answer is the 1-based index of the right one.
 */
public class UniversityQAndA implements Serializable {
	private String question;
	private List<String> options;
	private int answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}
}
