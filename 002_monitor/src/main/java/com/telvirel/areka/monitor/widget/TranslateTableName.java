package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.util.common.ArekaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DB에서 수신한 쿼리의 테이블명 부분을 수집스케줄러 스펙에 정의한 대로 치환하는 역할을 담당한다.
 */
public class TranslateTableName {
	public static String DELIMITER = "#";

	/**
	 * 모니터링 쿼리문에서 규약에따라 정의된 테이블명을 치환한다. 수집 스케줄의 쿼리에 <code>#HOST_INFO#</code>이
	 * 있으면 등록된 수집 스케줄 정보에서 그에 대응되는 테이블명으로 치환한다.
	 *
	 * @param query
	 *            치환할 조건문을 포함한 쿼리문 문자열
	 * @param profileName
	 *            설정한 서비스의 관리서버이름
	 * @param dataSource
	 *            모니터링 서비스에 접속해서 정보를 가져와야할 데이터 소스
	 * @return 테이블 정의명이 치환된 쿼리문
	 */
	public static String translateTableName(String query, String profileName, DataSource4Db dataSource)
			throws NullPointerException, ArekaException {
		String changedQuery = "";
		String tableName = "";
		// DELIMITER goes into the regex unescaped. With "#", the pattern matches tokens such as
		// "#HOST_INFO#". matcher.group() keeps the delimiters when it is passed to the lookup.
		String regex = DELIMITER + "[a-zA-Z]+\\w*" + DELIMITER;

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);

		if (matcher.find()) {
			tableName = dataSource.getTableName4ProfileJob(profileName, matcher.group());
			// Only the first token is replaced. If the lookup returns an empty name, changedQuery
			// stays "" rather than becoming the query.
			if (tableName.length() > 0) {
				changedQuery = query.replaceFirst(regex, tableName);
			}
		} else {
			// 모니터링 쿼리속에 수집 스케줄과 관련된 단어의 개수가 0개
			changedQuery = query;
		}

		return changedQuery;
	}
}
