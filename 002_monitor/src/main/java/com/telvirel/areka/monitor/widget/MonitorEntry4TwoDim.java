/*
 * Abstract base for monitor entries drawn as rows and columns. Column count, thresholds and the
 * translated query are delegated to a DataModel4TwoDim, which each subclass must create before
 * those methods are called. The user's query is kept separately in mQuery, and table and chart
 * size hints come from the inherited widget holders. getCounterString right-aligns a formatted
 * count to a fixed width.
 */
package com.telvirel.areka.monitor.widget;

import java.text.NumberFormat;

    /**
     * 2차원 형태로 표시되는 Widget들을 구현하기 위해 생성한다.
     * 
     * 현재 2차원 형태로 표시되는 Widget은 다음과 같이 3가지가 있다.  
     * - Counter
     * - Table
     * - Chart
     * 
     */
    public abstract class MonitorEntry4TwoDim extends MonitorEntry {
        
        /**
         * Target width in characters for counter strings; it is public, static and not final, so
         * changing it affects every entry.
         */
        public static int WIDGET_COUNTER_LENGTH = 7;

        /**
         * Null until a subclass assigns it. Every method that delegates to it throws
         * NullPointerException before then.
         */
        protected DataModel4TwoDim mDataModel;  // 상속 받는 class에서 Counter, Table, Chart 별로 생성된다.  
        
        public MonitorEntry4TwoDim(Monitor aMonitor, String aName, int aWidget) {
            
            super(aMonitor, aName, aWidget);
        } 
        
        public MonitorEntry4TwoDim(Monitor aMonitor, String aName, String aQuery, 
                                   int aWidget, int aColumnSize) {
            super(aMonitor, aName, aWidget);
            
            mQuery = aQuery;
        }   
        
        /* 
         * 변환된 query를 리턴한다.
         */
        public String getTranslatedQuery() {
            
            // Returns the model's query, which can differ from the raw text returned by
            // getUserQuery.
            return mDataModel.getQuery();
        }
        
        public String getUserQuery() {
        
            return mQuery;
        }

        /**
         * Changes only the stored user query. The model's translated query returned by
         * getTranslatedQuery is a separate value and this setter does not update it.
         */
        public void setUserQuery(String aUserQuery) {
            
            mQuery = aUserQuery;
        }

        public void setColumnCount(int aColumnCount) {
            
            mDataModel.setColumnCount(aColumnCount);
        }        
        
        public int getColumnCount() {
            
            return mDataModel.getColumnCount();
        }
        
        public int getHeightHint4Table() {
            
            return mWidget4Table.getHeight();
        }

        public int getWidthHint4Table() {
            
            return mWidget4Table.getWidth();
        }
        
        public int getHeightHint4Chart() {
            
            return mWidget4Chart.getHeight();
        }

        public int getWidthHint4Chart() {
            
            return mWidget4Chart.getWidth();
        }
        
        public Threshold[] getThresholds() {
            
            return mDataModel.getThresholds();
        }
        
        public Threshold getThreshold(int aColumnIndex) {
            
            return mDataModel.getThreshold(aColumnIndex);
        }

        public void setThresholds(Threshold[] aThresholds) {
                        
            mDataModel.setThresholds(aThresholds);
        }
        
        public DataModel4TwoDim getDataModel() {
            
            return mDataModel;
        }
        
        /**
         * Uses locale-dependent grouping. For example, 12345 in a locale with comma grouping
         * formats as "12,345" (6 characters) and gets one leading space. A formatted value longer
         * than 7 gives negative padding, so the loop is skipped and the text is returned unpadded.
         */
        protected String getCounterString(int aCount) {
            
            StringBuffer  sBuffer     = new StringBuffer();
            String        sTempCount  = NumberFormat.getNumberInstance().format(aCount);
            int           sPadding    = WIDGET_COUNTER_LENGTH - sTempCount.length();
            
            for (int i = 0; i < sPadding; i++) {
                sBuffer.append(' ');
            }
            sBuffer.append(sTempCount);
        
            return sBuffer.toString();
        }
    }
