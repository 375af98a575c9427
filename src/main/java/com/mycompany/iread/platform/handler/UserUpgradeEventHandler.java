/*
 * Applies a batch of rank changes in three steps. Entries that lift a user above their highest
 * stored rank get a flag count and an upgrade-history row. Then every new rank is written, and one
 * upgrade message is sent per first-time upgrade. handleEvent calls updateFlagCount before
 * updateUserRank, so the comparison reads ranks as they were stored before this batch. Entries
 * with circle null or 0 update the user's main-city rank, and the rest update the circle
 * membership; any exception marks the transaction rollback-only.
 */
package com.mycompany.iread.platform.handler;

import com.mycompany.iread.entity.JoinedCircle;
import com.mycompany.iread.entity.Message;
import com.mycompany.iread.entity.MessageType;
import com.mycompany.iread.entity.UpgradeHistory;
import com.mycompany.iread.entity.User;
import com.mycompany.iread.event.UserUpgradeEvent;
import com.mycompany.iread.platform.cache.CircleCache;
import com.mycompany.iread.rabbitmq.EventHandler;
import com.mycompany.iread.service.CircleUserService;
import com.mycompany.iread.service.RabbitMqService;
import com.mycompany.iread.service.UserService;
import com.mycompany.iread.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Component
public class UserUpgradeEventHandler implements EventHandler<UserUpgradeEvent> {
	private Logger log = LoggerFactory.getLogger(UserUpgradeEventHandler.class);
	@Autowired
	private CircleUserService circleUserService;
	@Autowired
	private UserService userService;
    @Autowired
    private RabbitMqService rabbitMqService;
	
	@Override
	@Transactional
	public void handleEvent(UserUpgradeEvent event) {
		log.info("start UserUpgradeEventHandler.....");
		if (event == null)
			return;

		try {
			
			List<JoinedCircle> upgradeJCList = updateFlagCount(event.getJcList());
			updateUserRank(event.getJcList());
	
			// updateFlagCount returns null for a null or empty batch, hence the null check.
			if (upgradeJCList!=null&&upgradeJCList.size()>0) {
				List<Message> messageList = createMessages(upgradeJCList);
				
				for (Message tmessage: messageList) {
			        //发送消息事件
			        rabbitMqService.triggerMessageEvent(tmessage);
				}
			}
		} catch (Exception e) {
		    log.error("UserUpgradeEventHandler error:",e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			e.printStackTrace();
		}
		log.info("end UserUpgradeEventHandler.....");
	}
	
	private List<Message> createMessages (List<JoinedCircle> upgradeJCList) {
		List<Message> messageList = new ArrayList<Message>();
		Date currDate = new Date();
		String upgradeTime = DateUtil.dateToStringHM(new Date());
		for (JoinedCircle jc: upgradeJCList) {
			Message message = new Message();
			
			String circleName = "主城";
			// A circle that is null or not positive stands for the main city, named 主城 in the
			// title.
			if (jc.getCircle()!=null && jc.getCircle() >0)
				circleName = CircleCache.getCircleName(jc.getCircle());
			message.setContentTitle("恭喜您的最高等级（"+circleName+"）升到"+jc.getRank()+"级！");
			
			StringBuffer sb = new StringBuffer();
			sb.append("时间：").append(upgradeTime).append("\n");	
			sb.append("您的领旗总数升到").append(jc.getFlagCount()).append("枚");
			message.setCreateTime(currDate);
			message.setContent(sb.toString());
			message.setMessageType(MessageType.USER_UPGRADE);
			message.setReceiver(jc.getUser());
			message.setStatus(Message.STATUS_UNREAD);
			
			// The brief is the content cut to at most 200 characters; shorter content is used
			// whole.
			int len = message.getContent().length();
			len = len<200?len:200;
			message.setBrief(message.getContent().substring(0, len)); 
			message.setPartner(jc.getPartner());
			
			
			messageList.add(message);
		}
		
		return messageList;
	}
	
	private List<JoinedCircle>  updateFlagCount(List<JoinedCircle>  rankChangeList) {
		if (rankChangeList==null||rankChangeList.size()==0)
			return null;
		
		List<JoinedCircle>  upgradeJCList = new ArrayList<JoinedCircle> ();
		for (JoinedCircle jc: rankChangeList) {
			log.info("用户升级："+jc.getUser());
			JoinedCircle hjc = circleUserService.getUserHighestRank(jc.getUser());
			User user = userService.queryUser(jc.getUser());
			if (user==null) {
				log.error("user is null:"+jc);
				continue;
			}
			// highestRank is the larger of the user's own rank and their highest circle rank. An
			// entry counts as an upgrade only when its new rank is strictly above both.
			int highestRank = user.getRank(); 
			if (hjc!=null && hjc.getRank()>user.getRank())
				highestRank = hjc.getRank();
			
			if (jc.getRank()<=highestRank)
				continue; 
				
			highestRank = jc.getRank();
		    // The flag count is 6 plus 2 per rank above 1, so rank 4 gives 6+3*2=12. It is passed
		    // to the user service whether or not a history row already exists.
		    int keyCount = (6+(highestRank-1)*2);
			userService.updateUserFlagCount(jc.getUser(), keyCount);
			UpgradeHistory upgradeHistory = circleUserService.getUpgradeHistory(jc.getUser(), jc.getCircle(), jc.getRank());
			// An existing history row for the same user, circle and rank means this upgrade was
			// already recorded, so no message is queued for it again.
			if (upgradeHistory==null) {
				circleUserService.saveUpgradeHistory(createUpgradeHistory(jc));
				jc.setFlagCount(keyCount);
				upgradeJCList.add(jc);
			}
		}
		return upgradeJCList;
	}
	
	private void updateUserRank(List<JoinedCircle>  rankChangeList) {
		if (rankChangeList==null||rankChangeList.size()==0)
			return;
		
		for (JoinedCircle jc: rankChangeList) {
			// Circle null or 0 marks a main-city entry, matching the circle 0 set by the rank
			// handler.
			if (jc.getCircle()==null || jc.getCircle()==0)
				userService.updateUserMainCitryRankByUsername(jc.getUser(), jc.getRank());
			else
				circleUserService.updateUserRank(jc);
		}
	}
	
	private UpgradeHistory createUpgradeHistory(JoinedCircle jc) {
		UpgradeHistory uk = new UpgradeHistory();		
		uk.setUser(jc.getUser());
		uk.setCircle(jc.getCircle());
		uk.setRank(jc.getRank());
		uk.setUpgradeTime(new Date());		
		return uk;
	}

}
