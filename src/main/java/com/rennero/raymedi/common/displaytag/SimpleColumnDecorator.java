package com.rennero.raymedi.common.displaytag;

import org.displaytag.decorator.ColumnDecorator;

/**
 * Interface used to override defined classes to extend in table decorator,
 * makes other level of polymorphism to apply multiple decorators same time
 * 
 */
public interface SimpleColumnDecorator extends ColumnDecorator {

   /**
    * The implementations in this package ignore the pattern: setPattern does nothing and
    * getPattern returns "".
    */
   void setPattern(String pattern);

   String getPattern();
}
