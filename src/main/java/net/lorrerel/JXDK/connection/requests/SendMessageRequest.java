/*
 * Holds a project GUID, subject, message body, attachments and recipients for sending a message;
 * each setter overwrites one field and returns this for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.connection.Request;

public abstract class SendMessageRequest
        implements Request<SendMessageResponse> {
   
    
    public ProjectGUID guid() {
        return guid;
    }
    
    public SendMessageRequest guid(ProjectGUID guid) {
        this.guid = guid;
        return this;
    }
    
    public String subject() {
        return subject;
    }
    
    public SendMessageRequest subject(String subject) {
        this.subject = subject;
        return this;
    }
    
    public String message() {
        return message;
    }
    
    public SendMessageRequest message(String message) {
        this.message = message;
        return this;
    }
    
    /**
     * Attachments and recipients use raw Collection types, so element types are not checked at
     * compile time; the stored reference is returned directly.
     */
    public Collection attachments() {
        return attachments;
    }
    
    public SendMessageRequest attachments(Collection attachments) {
        this.attachments = attachments;
        return this;
    }
    
    public Collection recipients() {
        return recipients;
    }
    
    public SendMessageRequest recipients(Collection recipients) {
        this.recipients = recipients;
        return this;
    }
    
    /**
     * All fields start null; nothing here requires any of them to be set.
     */
    private ProjectGUID guid;
    private String subject;
    private String message;
    private Collection attachments;
    private Collection recipients;
 
}
