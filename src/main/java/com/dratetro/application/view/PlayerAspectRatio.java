/*
 * Enumerates the width-to-height ratios a player view can be locked to, each constant giving a
 * label and a number through its own overrides. The label also serves as toString, so the
 * constants can be listed in a combo box or list as they are. fromValue maps a stored float back
 * to a constant.
 */
package com.dratetro.application.view;

public enum PlayerAspectRatio
{
   Ratio_Automatic
   {
      @Override
      public String getDisplayName()
      {
         return "Automatic";
      }

      @Override
      public float getRatio()
      {
         // A negative value stands for no fixed ratio, and fromValue(-1.0f) returns this constant
         // like any other match.
         return -1.0f;
      }
   },
   Ratio_4_3
   {
      @Override
      public String getDisplayName()
      {
         return "4:3";
      }

      @Override
      public float getRatio()
      {
         return 4f / 3f;
      }
   },
   Ratio_16_9
   {
      @Override
      public String getDisplayName()
      {
         return "16:9";
      }

      @Override
      public float getRatio()
      {
         return 16f / 9f;
      }
   },
   Ratio_16_10
   {
      @Override
      public String getDisplayName()
      {
         return "16:10";
      }

      @Override
      public float getRatio()
      {
         return 16f / 10f;
      }
   },
   Ratio_2_21
   {
      @Override
      public String getDisplayName()
      {
         return "2.21:1";
      }

      @Override
      public float getRatio()
      {
         return 2.21f;
      }
   },
   Ratio_2_35
   {
      @Override
      public String getDisplayName()
      {
         return "2.35:1";
      }

      @Override
      public float getRatio()
      {
         return 2.35f;
      }
   },
   Ratio_2_39
   {
      @Override
      public String getDisplayName()
      {
         return "2.39:1";
      }

      @Override
      public float getRatio()
      {
         return 2.39f;
      }
   },
   Ratio_5_4
   {
      @Override
      public String getDisplayName()
      {
         return "5:4";
      }

      @Override
      public float getRatio()
      {
         return 5.0f / 4.0f;
      }
   };

   /**
    * Width divided by height, so 16:9 gives about 1.778.
    */
   public abstract float getRatio();

   public abstract String getDisplayName();

   public String toString()
   {
      return getDisplayName();
   }

   public static PlayerAspectRatio fromValue(float value)
   {
      // Matches by exact float equality in declaration order, so a value must equal a constant's
      // ratio exactly. For example, fromValue(1.5f) matches nothing and falls back to
      // Ratio_Automatic.
      for (PlayerAspectRatio ratio : PlayerAspectRatio.values())
         if (ratio.getRatio() == value)
            return ratio;
      return Ratio_Automatic;
   }
}
