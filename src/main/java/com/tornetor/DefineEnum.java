package com.tornetor;

public class DefineEnum {
	
	/**
	 * SUCCESS and ALREADYFINALVERSION share value 0, so getValue() cannot tell them apart. Compare
	 * the enum constants themselves when the difference matters.
	 */
	public enum ERRORLEVEL {
		SUCCESS(0),
		ALREADYFINALVERSION(0),
		ERR_INPUTERROR(1),				//입력값 에러
		ERR_LOADSYSTEMINFO(2),			//SystemInfo 로드 실패
		ERR_CHECKLOCALINFO(3),			//로컬 설치 정보가 올바르지 않음
		ERR_LOADPATCHLIST(4),			//패치 리스트 로드 실패
		ERR_LOCALFILEMISSING(5),		//로컬에 있는 파일이 손실됨
		ERR_LOCALFILEINFO(6),			//로컬파일 정보 열거 실패
		ERR_URLFILE(7),					//URL 파일 문제
		ERR_PACKLIST(8),				//패키지 리스트 문제
		ERR_NEEDRETRY(9),				//재접속이 필요한 상태
		ERR_CHECK_CHECKSUM(10),			//다운받은 파일의 체크섬이 일치하지 않음
		ERR_FILEBROKEN(11),				//파일이 깨짐
		ERR_IOEXCEPTION(12),			//파일 접근 에러
		ERR_NETWORKEXCEPTION(13),		//네트워크 문제
		ERR_INSTALLFAILED(14),			//패치 실패
		ERR_FILEVERIFY(15),				//파일 체크
		ERR_TIMEOUT(16),				//타임아웃
		ERR_ETCERROR(17);				//기타 에러

		private int value;
		private ERRORLEVEL(int _value) {
			this.value = _value;
		}
		
		public int getValue() {
            return value;
		}
	};

	public enum PackType {
		RESOURCE,
		LANG
	}
}
