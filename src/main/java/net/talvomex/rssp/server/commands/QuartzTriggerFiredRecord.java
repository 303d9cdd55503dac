package net.talvomex.rssp.server.commands;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.openjpa.persistence.DataCache;

/**
 * One run of a scheduled job: when its trigger fires (or fired) and how the run went. A trigger
 * keeps its next and its last run; the job keeps all of them as its history.
 */
@Entity
@Table(name = "ScheduledJobRun")
@DataCache(enabled = false)
public class QuartzTriggerFiredRecord implements Serializable {
    private Integer id;
    private QuartzJob job;
    private QuartzTrigger trigger;
    private Date fireTime;
    private QuartzJobStatus status = QuartzJobStatus.SCHEDULED;
    private String comments;

    public QuartzTriggerFiredRecord() {
    }

    public QuartzTriggerFiredRecord(QuartzJob job, QuartzTrigger trigger, Date fireTime) {
        this.job = job;
        this.trigger = trigger;
        this.fireTime = fireTime;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ScheduledJobRunID")
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @ManyToOne
    @JoinColumn(name = "ScheduledJobID")
    public QuartzJob getJob() {
        return job;
    }

    public void setJob(QuartzJob job) {
        this.job = job;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ScheduledJobTriggerID")
    public QuartzTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(QuartzTrigger trigger) {
        this.trigger = trigger;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "FireTime")
    public Date getFireTime() {
        return fireTime;
    }

    public void setFireTime(Date fireTime) {
        this.fireTime = fireTime;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "Status")
    public QuartzJobStatus getStatus() {
        return status;
    }

    public void setStatus(QuartzJobStatus status) {
        this.status = status;
    }

    /**
     * What the run reported, e.g. why it failed.
     */
    @Column(name = "Comments")
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
