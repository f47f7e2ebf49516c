package message;

/**
 * Bus event posted when the "resume status" video setting is switched.
 */
public class ResumeStatusEvent {
}
