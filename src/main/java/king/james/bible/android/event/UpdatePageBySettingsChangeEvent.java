/*
 * Has no fields; its class is the only information it carries.
 */
package king.james.bible.android.event;

public class UpdatePageBySettingsChangeEvent {
}
