package com.component.kinetic.magnasdk;

/**
 * A queue of subscription topics.
 */
class TopicQueue extends SpliceQueue<MagnaVar.Topic> {
}
