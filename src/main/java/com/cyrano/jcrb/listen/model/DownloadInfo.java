/*
 * Plain data holder for one download: start and end positions with a completed size, whole-file
 * totals, a state code, two progress counters, the edit-mode flag, and the Storytelling it belongs
 * to. It has no logic, and each getter returns what its setter last stored.
 */
package com.cyrano.jcrb.listen.model;

public class DownloadInfo {
	
    private long id;
    
    private long startPos;
	
    private long endPos;
	
    private long completeSize;
	
	private int downloadState;
	private long totalFileSize;
	private long totalComplete;
	/**
	 * Defaults to false. StorytellingDownloadAdapter sets it on every item at once, and getView
	 * shows the delete button while it is true.
	 */
	private boolean isInEditMode;
	private long downloadProcess; 
	private long totalDownloadProcess;
    
	/**
	 * Null unless given to a constructor or setter; StorytellingDownloadAdapter reads its name,
	 * count, image and belongTo id, so items it displays need it set.
	 */
	private Storytelling storytelling;
	
	public long getDownloadProcess() {
		return downloadProcess;
	}


	public void setDownloadProcess(long downloadProcess) {
		this.downloadProcess = downloadProcess;
	}


	public long getTotalDownloadProcess() {
		return totalDownloadProcess;
	}


	public void setTotalDownloadProcess(long totalDownloadProcess) {
		this.totalDownloadProcess = totalDownloadProcess;
	}


	public long getStartPos() {
		return startPos;
	}


	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}


	public long getEndPos() {
		return endPos;
	}


	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}


	public long getCompleteSize() {
		return completeSize;
	}


	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}


	public int getDownloadState() {
		return downloadState;
	}

	
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Storytelling getStorytelling() {
		return storytelling;
	}

	public void setStorytelling(Storytelling storytelling) {
		this.storytelling = storytelling;
	}


	public long getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}


	public long getTotalComplete() {
		return totalComplete;
	}

	public void setTotalComplete(long totalComplete) {
		this.totalComplete = totalComplete;
	}
	
	
	


	/**
	 * Leaves id, state, totals, progress counters and edit mode at 0 or false.
	 */
	public DownloadInfo(long startPos, long endPos, long completeSize,
			Storytelling storytelling) {
		super();
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.storytelling = storytelling;
	}


	public boolean isInEditMode() {
		return isInEditMode;
	}


	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
	}


	/**
	 * All fields start at 0, false or null and are filled through the setters.
	 */
	public DownloadInfo() {
		super();
	}
	
	
	
  
}
