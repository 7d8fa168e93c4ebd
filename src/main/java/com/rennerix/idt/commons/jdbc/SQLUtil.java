/*
 * Static helpers that build SQL text: an ORDER BY suffix, LIKE patterns from user wildcards, and
 * comma-separated ? placeholder lists.
 */
package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.util.StringUtil;

import java.util.Locale;

public class SQLUtil {

    /**
     * A null array or all-null entries leave sql unchanged; otherwise the non-null entries are
     * joined through StringUtil.append with ", ".
     */
    public static String addSort(String sql, String[] sort) {
        StringBuilder sb = null;
        if (sort != null) {
            for (int i = 0; i < sort.length; i++) {
                if (sort[i] != null) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    StringUtil.append(sb, sort[i], ", ");
                }
            }
        }
        if (sb != null) {
            return sql + " ORDER BY " + sb;
        } else {
            return sql;
        }
    }
	
	/**
	 * Literal % and _ are escaped before * and ? become wildcards, so the new wildcards stay
	 * unescaped; Locale.ENGLISH keeps the lowercasing independent of the default locale.
	 */
	public static String translateWildCards(String like) {
		like = StringUtil.replace(like,"%","\\%");
		like = StringUtil.replace(like,"_","\\_");
		like = like.replace('*','%');
		like = like.replace('?','_');
		return like.toLowerCase(Locale.ENGLISH);
	}
	
	public static String escapeWildCards(String like) {
		// Backslashes are doubled first so the ones added below are not doubled again; 50%_a
		// becomes 50\%\_a.
		like = like.replaceAll("\\\\","\\\\\\\\");
		like = like.replaceAll(";","\\\\;");
		like = like.replaceAll("%","\\\\%");
		like = like.replaceAll("_","\\\\_");
		return like;
	}
	
    public static String getQuestionMarks(int length) {
    	StringBuilder builder = new StringBuilder();
    	getQuestionMarks(length, builder);
    	return builder.toString();
    }

    /**
     * Appends length placeholders, so 3 gives ?,?,?; zero or negative appends nothing.
     */
    public static void getQuestionMarks(int length, StringBuilder builder){
		if (length > 0) {
			builder.append('?');
			length--;
		}
		while (length > 0) {
			builder.append(",?");
			length--;
		}
	}

}
