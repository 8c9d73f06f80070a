/*
 * Groups one Province with the university aggregations under it; UniversitySqlHelper.write walks
 * these and stores each aggregation's university with the province's name.
 */
package com.valnonor.haihai.data;

import java.util.List;

public class UniversitiesOfProvince {
	private Province province;
	private List<UniversityAggregation> univAggregations;
	public Province getProvince() {
		return province;
	}
	public void setProvince(Province province) {
		this.province = province;
	}
	public List<UniversityAggregation> getUnivAggregations() {
		return univAggregations;
	}
	public void setUnivAggregations(List<UniversityAggregation> univAggregations) {
		this.univAggregations = univAggregations;
	}
	
}
