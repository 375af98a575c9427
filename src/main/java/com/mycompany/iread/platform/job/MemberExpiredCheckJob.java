/*
 * Walks club memberships and marks those past their expiry time as expired. Each remaining member
 * is stepped through notice states 0, 1 and 2 as the expiry draws near. daysBetween supplies the
 * calendar-day distance that gates the two notice steps.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.ClubUser;
import com.mycompany.iread.service.ClubService;
import com.mycompany.iread.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 标记到期会员并记录提醒状态job
 */
@Component
public class MemberExpiredCheckJob {

	private Logger logger = LoggerFactory.getLogger(MemberExpiredCheckJob.class);
	
	@Autowired
	private ClubService clubService;

	public void execute() {
		try {
			//查询俱乐部会员
			List<ClubUser> clubList = this.clubService.queryClubUserExpireTime(false);
			List<String> noticeUserList = new ArrayList<String>();
			
	        // Each member takes at most one branch per pass. Expiry resets the notice state to 0.
	        // State 0 advances to 1 when daysBetween returns 7, and state 1 advances to 2 when it
	        // returns 1. Any other state is left alone.
	        for(ClubUser clubUser:clubList){  
	            //判断是否有过期时间
	            if(clubUser.getExpireTime() == null) continue;
	            // A fresh current time is taken for each member, so later members in a long pass
	            // are compared against a later time.
	            Date nowDate = new Date();
	            //比较过期时间
	            if(nowDate.getTime() >= clubUser.getExpireTime().getTime()){
	            	//修改为过期
	            	this.clubService.updateIsExpired(true, clubUser.getCircle(), clubUser.getUser());
	            	//修改为没有过期通知
	        		this.clubService.updateIsNotice(0, clubUser.getCircle(), clubUser.getUser());
	            //提醒day-7天
	            }else if(this.clubService.queryClubUserNoticeByUser(clubUser.getUser(),clubUser.getCircle()) == 0){
	            	//过期时间-现在时间查看过期时间是否在7天
	            	if(daysBetween(clubUser.getExpireTime(),nowDate) == 7){
	            		//添加集合提示用户在7天后将过期
	            		noticeUserList.add(clubUser.getUser());
	            		//修改为提醒一次7天后过期
	        			this.clubService.updateIsNotice(1, clubUser.getCircle(), clubUser.getUser());
	            	}
	            //提醒day-1天
	            }else if(this.clubService.queryClubUserNoticeByUser(clubUser.getUser(),clubUser.getCircle()) == 1){
	            	//过期时间-现在时间查看过期时间是否在1天
	            	if(daysBetween(clubUser.getExpireTime(),nowDate) == 1){
	            		//添加集合提示用户在明天将过期
	            		noticeUserList.add(clubUser.getUser());
	            		//修改为提醒两次1天后过期
	        			this.clubService.updateIsNotice(2, clubUser.getCircle(), clubUser.getUser());
	            	}
	            }
	        	
	        }  
			
		} catch (Exception e) {
			// The exception is logged and swallowed, so members after the failing one are not
			// processed in this pass.
			logger.error("查询会员过期出现异常 : ", e);
		}
	}

	/**
	 * 字符串的日期格式的计算
	 */
	public static int daysBetween(Date clubDate,Date nowDate) throws ParseException {
		// Formatting and reparsing with yyyy-MM-dd drops the time of day in the default time zone,
		// so only calendar dates count. The result is the expiry day minus today minus one. An
		// expiry on the 10th checked on the 2nd gives 10 - 3 = 7, and an expiry tomorrow gives 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String  clubStr = df.format(clubDate);
		String nowStr = df.format(nowDate);
		
		long _clubDate = df.parse(clubStr).getTime()/86400000L;
		long _nowDate = df.parse(nowStr).getTime()/86400000L+1;
		int day = (int) (_clubDate - _nowDate);
		
        return day;
    }

	public static void main(String[] args) throws Exception {
		// Applies the same formula to today and to the date from DateUtil.getAddDay(-1). For two
		// dates one calendar day apart it prints 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
        Date today = new Date();      //生成一个Date实例 
        String todayStr = df.format(today);
        System.err.println("todayStr="+todayStr);
        
        Date yestoday = DateUtil.getAddDay(-1);      //生成一个Date实例 
        String yestodayStr = df.format(yestoday);
        System.err.println("yestodayStr="+yestodayStr);
        
        long diffDay = df.parse(todayStr).getTime()/86400000L -(df.parse(yestodayStr).getTime()/86400000L+1);  
        System.err.println("diffDay="+diffDay);
    }
	
}
