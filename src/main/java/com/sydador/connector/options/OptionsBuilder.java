package com.sydador.connector.options;

import com.sydador.connector.options.paging.Paging;

import java.util.concurrent.TimeUnit;

/**
 * Interface of OptionsBuilder
 */
public interface OptionsBuilder {

  /**
   * Set timeout of conversion 
   * 
   * @param timeOut duration of timeout
   * @param timeUnit time unit of timeout
   * @return OptionsBuilder
   */
  public OptionsBuilder timeOut(long timeOut, TimeUnit timeUnit);
  
  /**
   * Define paging of converted options
   * 
   * @param paging Pages of document that should be converted
   * @return OptionsBuilder
   */
  public OptionsBuilder definePaging(Paging paging);

  /**
   * Modify standard options with additional options
   * 
   * @param additionalOptions modification of output format
   * @return OptionsBuilder
   */
  public OptionsBuilder additionalOptions(AdditionalOptions additionalOptions);
  
  /**
   * Builds {@link Options}
   * 
   * @return {@link Options}
   */
  public Options build();
  
}
