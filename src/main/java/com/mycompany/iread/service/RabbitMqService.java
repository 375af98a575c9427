/*
 * Publishes three kinds of domain events to RabbitMQ. Each method passes its payload to the shared
 * RabbitTemplate, which converts it with its configured message converter and sends it under a
 * fixed routing key on the template's default exchange.
 */
package com.mycompany.iread.service;

import com.mycompany.iread.entity.ContributionHistory;
import com.mycompany.iread.entity.JoinedCircle;
import com.mycompany.iread.entity.Message;
import com.mycompany.iread.event.UserUpgradeEvent;

import java.util.List;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RabbitMqService {

	@Autowired
	private RabbitTemplate rabbitTemplate;

	/**
	 * Wraps the list in an event object rather than sending the bare list.
	 */
	public void triggerUserUpgradeEvent(List<JoinedCircle> jcList) {
		UserUpgradeEvent event = new UserUpgradeEvent();
		event.setJcList(jcList);
		rabbitTemplate.convertAndSend("userUpgradeEvent", event);
	}

	public void triggerMessageEvent(Message message) {
		rabbitTemplate.convertAndSend("messageEvent", message);
	}

	public void triggerContributionNoEvent(List<ContributionHistory> contributionHistoryList) {
		rabbitTemplate.convertAndSend("contributionNoEvent", contributionHistoryList);
	}
}
