/*
 * Persists one target of a scheduled job as a JPA row in ScheduledJobTarget, linking a target id
 * and the fully qualified name of the target's class to an owning QuartzJob. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes state through these
 * accessors. Equality and hashing use the job, the target id and the type, never the generated
 * key.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import net.talvomex.rssp.server.commands.QuartzJob;

import org.apache.openjpa.persistence.DataCache;

@Entity
@Table(name = "ScheduledJobTarget")
@DataCache(enabled=false)
public class BaseCommandTarget implements Serializable {

  public BaseCommandTarget() {

  }
  public BaseCommandTarget(Integer id, Class targetType){
    setTargetId(id);
    // Stores Class.getName(), so a nested class yields a name such as Outer$Inner; a null
    // targetType throws NullPointerException here.
    setType(targetType.getName());
  }
  public BaseCommandTarget(Integer id, Class targetType, QuartzJob quartzJob){
    setTargetId(id);
    setType(targetType.getName());
    setJob(quartzJob);
  }

  @Id
  @Column(name = "ScheduledJobTargetID")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }


  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  @ManyToOne
  @JoinColumn(name = "ScheduledJobID")
  public QuartzJob getJob() {
    return job;
  }

  public void setJob(QuartzJob job) {
    this.job = job;
  }

  public Integer getTargetId(){
    return targetId;
  }

  public void setTargetId(Integer targetId) {   this.targetId = targetId;  }


    private Integer id;
  private Integer targetId;
  private String type;
  private QuartzJob job;

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
      BaseCommandTarget that = (BaseCommandTarget) o;
    if (getJob() != null ? !getJob().equals(that.getJob()) : that.getJob() != null)
      return false;
    if (getTargetId() != null ? !getTargetId().equals(that.getTargetId()) : that.getTargetId() != null)
      return false;
    if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null)
      return false;
    return true;
  }

  public int hashCode() {
    int result;
    // With targetId 5 and a null type and job, the result is 5*31*31 = 4805, because each null
    // field contributes 0.
    result = (getTargetId() != null ? getTargetId().hashCode() : 0);
    result = 31 * result + (getType() != null ? getType().hashCode() : 0);
    result = 31 * result + (getJob() != null ? getJob().hashCode() : 0);
    return result;
  }
}
