/*
 * Holds one static, process-wide list of Com objects; setComList replaces that shared reference
 * for every caller.
 */
package com.elrolin.cloudprinter.model;

import com.elrolin.express.model.Com;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	private static List<Com> comList = new ArrayList<Com>();

	public static List<Com> getComList() {
		return comList;
	}

	public static void setComList(List<Com> comList) {
		TestData.comList = comList;
	}

}
