package com.telsazo.utils.download;

/**
 * key is the entry name. The first call passes index 0 and total 0.
 */
public interface ProgressListener {
	/**
	 * 다운로드 과정 중 콜백
	 * 다운로드 시작, 다운로드 중, 다운로드 완료 릴레이션에서 호출
	 * 
     * @param index 현재 Download Progress 의 Index
     * @param total 전체 Download의 총 길이
	 * @return 다운로드 계속 진행 할 것인가 여부
     */
	public boolean onProgress(String key, long index, long total);
}
