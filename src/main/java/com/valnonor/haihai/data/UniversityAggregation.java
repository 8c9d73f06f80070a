package com.valnonor.haihai.data;

/**
 * One entry of a province's list in resource.json.
 */
public class UniversityAggregation {
	private University university;

	public University getUniversity() {
		return university;
	}

	public void setUniversity(University university) {
		this.university = university;
	}
}
