/* Stand-in for Minecraft's CameraType, written from the mod's calls. */
package net.minecraft.client;

/** First person or one of the two third-person views (F5). */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    // isFirstPerson
    public boolean m_90612_() { return this == FIRST_PERSON; }
}
