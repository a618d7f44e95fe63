/*
 * Copies a paint profile's settings to and from SharedPreferences, under keys made of an optional
 * prefix followed by each setting's key. Int, float and boolean settings are all stored as floats,
 * with booleans as 1 or 0. Each choice pair stores its two choice values as ints under their own
 * keys. loadProfile overwrites the values of the given profile in place and returns it.
 * saveProfile and saveSetting write the same formats, so a profile saved under a prefix loads back
 * with that same prefix.
 */
package app.callbacks;

import android.content.SharedPreferences;

import java.util.ArrayList;

import choices.ChoicePair;
import choices.ChoiceSetting;
import styles.PaintItem;
import values.BooleanSetting;
import values.FloatSetting;
import values.IntSetting;
import settings.Setting;

public class PreferenceProfileStore {
   /**
    * A stored -1 cannot be told apart from a missing key, and in both cases the value already in
    * the profile is kept.
    */
   public static PaintItem loadProfile(SharedPreferences preferences, String prefix, PaintItem profile) {
      ArrayList<Setting> items = profile.settingItems;

      for(int index = 0; index < items.size(); ++index) {
         Setting item = items.get(index);
         float stored;
         // -1 marks a value that has not been stored yet.
         if(item instanceof IntSetting) {
            // Int settings are read as floats, matching how they are saved, and the cast truncates
            // them, so 3.0 gives 3.
            stored = preferences.getFloat((new StringBuilder()).append(prefix).append(item.key).toString(), -1.0F);
            if(stored == -1.0F) {
               stored = ((IntSetting)item).value;
            }

            ((IntSetting)item).value = (int)stored;
         } else if(item instanceof FloatSetting) {
            stored = preferences.getFloat((new StringBuilder()).append(prefix).append(item.key).toString(), -1.0F);
            if(stored == -1.0F) {
               stored = ((FloatSetting)item).value;
            }

            ((FloatSetting)item).value = stored;
         } else if(item instanceof BooleanSetting) {
            boolean defaultValue = ((BooleanSetting)item).value;
            // The boolean default is turned into 1 or 0 for the fallback. Only a stored 1 reads as
            // true, and any other value, such as 0, reads as false.
            stored = preferences.getFloat((new StringBuilder()).append(prefix).append(item.key).toString(), -1.0F);
            if(stored == -1.0F) {
               float fallback;
               if(defaultValue) {
                  fallback = 1.0F;
               } else {
                  fallback = 0.0F;
               }

               stored = fallback;
            }

            ((BooleanSetting)item).value = stored == 1.0F;
         } else if(item instanceof ChoicePair) {
            ChoicePair pair = (ChoicePair)item;
            // Choice values are plain ints under each choice's own key, so each half of a pair
            // falls back to its own default separately.
            int firstValue = preferences.getInt((new StringBuilder()).append(prefix).append(pair.first.key).toString(), -1);
            int secondValue = preferences.getInt((new StringBuilder()).append(prefix).append(pair.second.key).toString(), -1);
            if(firstValue == -1) {
               firstValue = pair.first.value;
            }

            if(secondValue == -1) {
               secondValue = pair.second.value;
            }

            ChoiceSetting firstEntry = pair.first;
            if(firstEntry != null) {
               firstEntry.value = firstValue;
            }

            ChoiceSetting secondEntry = pair.second;
            if(secondEntry != null) {
               secondEntry.value = secondValue;
            }
         }
      }

      return profile;
   }

   /**
    * Writes the profile with no prefix and then stores its id under current_profile_id through a
    * separate editor. saveProfile applies its own edits.
    */
   public static void saveCurrentProfile(SharedPreferences preferences, PaintItem profile) {
      SharedPreferences.Editor editor = preferences.edit();
      saveProfile(preferences, "", profile);
      String profileId = profile.id;
      preferences.edit().putString("current_profile_id", profileId).apply();
      editor.apply();
   }

   /**
    * All writes go into one editor and are applied together after the loop, as a single
    * asynchronous commit.
    */
   public static void saveProfile(SharedPreferences preferences, String prefix, PaintItem profile) {
      SharedPreferences.Editor editor = preferences.edit();
      ArrayList<Setting> items = profile.settingItems;

      for(int index = 0; index < items.size(); ++index) {
         Setting item = items.get(index);
         float value;
         if(item instanceof IntSetting) {
            StringBuilder keyBuilder = (new StringBuilder()).append(prefix);
            IntSetting intSetting = (IntSetting)item;
            // The int is widened to float, which stays exact for magnitudes up to 16777216.
            value = intSetting.value;
            String key = keyBuilder.append(item.key).toString();
            editor.putFloat(key, value);
         } else if(item instanceof FloatSetting) {
            String key = (new StringBuilder()).append(prefix).append(item.key).toString();
            FloatSetting floatSetting = (FloatSetting)item;
            value = floatSetting.value;
            editor.putFloat(key, value);
         } else if(item instanceof BooleanSetting) {
            StringBuilder keyBuilder = (new StringBuilder()).append(prefix);
            BooleanSetting booleanSetting = (BooleanSetting)item;
            boolean enabled = booleanSetting.value;
            float flag;
            if(enabled) {
               flag = 1.0F;
            } else {
               flag = 0.0F;
            }

            String key = keyBuilder.append(item.key).toString();
            editor.putFloat(key, flag);
         } else if(item instanceof ChoicePair) {
            // Choice values are written with putInt, unlike the other kinds, which is what
            // loadProfile reads back with getInt.
            String firstKey = ((ChoicePair)item).first.key;
            String secondKey = ((ChoicePair)item).second.key;
            int firstValue = ((ChoicePair)item).first.value;
            int secondValue = ((ChoicePair)item).second.value;
            editor.putInt((new StringBuilder()).append(prefix).append(firstKey).toString(), firstValue);
            editor.putInt((new StringBuilder()).append(prefix).append(secondKey).toString(), secondValue);
         }
      }

      editor.apply();
   }

   /**
    * Writes a single setting with the same keys and types as saveProfile, so loadProfile reads it
    * back the same way. Any other setting kind writes nothing.
    */
   public static void saveSetting(SharedPreferences preferences, String prefix, Setting item) {
      SharedPreferences.Editor editor = preferences.edit();
      if(item instanceof IntSetting) {
         StringBuilder keyBuilder = (new StringBuilder()).append(prefix);
         IntSetting intSetting = (IntSetting)item;
         float value = intSetting.value;
         String key = keyBuilder.append(item.key).toString();
         editor.putFloat(key, value);
      } else if(item instanceof FloatSetting) {
         String key = (new StringBuilder()).append(prefix).append(item.key).toString();
         FloatSetting floatSetting = (FloatSetting)item;
         float value = floatSetting.value;
         editor.putFloat(key, value);
      } else if(item instanceof BooleanSetting) {
         StringBuilder keyBuilder = (new StringBuilder()).append(prefix);
         BooleanSetting booleanSetting = (BooleanSetting)item;
         boolean enabled = booleanSetting.value;
         float flag;
         if(enabled) {
            flag = 1.0F;
         } else {
            flag = 0.0F;
         }

         String key = keyBuilder.append(item.key).toString();
         editor.putFloat(key, flag);
      } else if(item instanceof ChoicePair) {
         StringBuilder keyBuilder = (new StringBuilder()).append(prefix);
         ChoicePair pair = (ChoicePair)item;
         int firstValue = pair.first.value;
         editor.putInt(keyBuilder.append(pair.first.key).toString(), firstValue);
         editor.putInt((new StringBuilder()).append(prefix).append(pair.second.key).toString(), pair.second.value);
      }

      editor.apply();
   }
}
