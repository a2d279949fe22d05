package cn.garmevio.shareWeibo;

/**
 * Runs ShareAgent.postToken off the calling thread; its answer is not used.
 */
class PostTokenTask implements Runnable {
	private final ShareAgent agent;
	private final String uid;
	private final String accessToken;
	private final String accessTokenSecret;
	private final String partner;
	private final String pocoId;

	PostTokenTask(ShareAgent agent, String uid, String accessToken, String accessTokenSecret, String partner, String pocoId) {
		this.agent = agent;
		this.uid = uid;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.partner = partner;
		this.pocoId = pocoId;
	}

	@Override
	public void run() {
		agent.postToken(uid, accessToken, accessTokenSecret, partner, pocoId);
	}
}
