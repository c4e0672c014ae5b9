/*
 * Base task that accepts nothing and does nothing; subclasses override both methods.
 */
package com.drarivio.shelper.rus;

import android.content.Context;

import java.util.List;

public class RusTask
{
  public boolean accepts(List list)
  {
    return false;
  }

  public void onUpdate(Context context)
  {
  }
}
