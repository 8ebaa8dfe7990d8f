/*
 * Applies the AI and MR data fetched from the agent to the locally held model. The constructor
 * stores the old and new AI and MR with the new driver bytes, and takes the platforms of the old
 * AI and old MR from their parents. canFinish defers to whichever AI, MR or new-platform page is
 * current. performFinish writes the drivers, updates the old AI, may add a platform, then acts on
 * the MR according to mNewMrState. It stops at the first step that returns a non-empty string.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.storage.DbManager4Base;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AB_UpdateMainWizard extends Wizard implements INewWizard
{

    /**
     * With STATE_NONE, performFinish skips the MR driver, the platform add and the MR step, and
     * updates the AI alone.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_TO_BEREMOVED = 1;
    public static final int STATE_SAME_AS_OLD = 2;
    public static final int STATE_SAME_AS_ANOTHER = 3;
    public static final int STATE_CONFLICT_WITH_OLD = 4;
    public static final int STATE_CONFLICT_WITH_ANOTHER = 5;
    public static final int STATE_NEW = 6;

    /**
     * Nothing in this class assigns these after construction; performFinish only reads them.
     */
    int mNewMrState = STATE_NONE;
    int mPlatformNew4MrStatus = STATE_NONE;
    
    DbManager4Base mDbManager = DbManager4Base.getDefault();
    ModelManager mModelManager = ModelManager.getDefault();
    
    DbPlatform4Base mPlatform = null;
    DbPlatform4Base mPlatform4Mr = null;
    /**
     * Must be non-null before finishing whenever either state is STATE_NEW, because the platform
     * is added and the MR is added to it.
     */
    DbPlatform4Base mPlatformNew4Mr = null;
    
    DbAi4Base mOldAi = null;
    DbMr4Base mOldMr = null;
    
    DbAi4Base mNewAi = null;
    DbMr4Base mNewMr = null;

    DbMr4Base mExistMr = null;
    /**
     * Must be non-null before finishing in the SAME_AS or CONFLICT_WITH states: performFinish
     * updates it from mNewMr and, for the ANOTHER states, reads its id.
     */
    DbMr4Base mSourceMr = null;

    String          mOldAiDriverName = null;
    String          mOldMrDriverName = null;
    byte[]          mOldAiDriver = null;
    byte[]          mOldMrDriver = null;
    
    String          mNewAiDriverName = null;
    String          mNewMrDriverName = null;
    byte[]          mNewAiDriver = null;
    byte[]          mNewMrDriver = null;
    
    AB_UpdateShowInfoPage     mInfoPage;
    AB_UpdateAiPage           mAiPage;
    AB_UpdateMrNewPage        mMrNewPage;
    AB_UpdateMrEditPage       mMrEditPage;
    AB_UpdateMrConflictPage   mMrConflictPage;
    AB_UpdatePlatformNew4MrPage   mPlatformNew4MrPage;
    
    AB_UpdateShowInfoPage.PropCompList mPropCompList4Mr;

    public AB_UpdateMainWizard(DbAi4Base aAi, DbAi4Base aNewAi,
            String aNewAiDriverName, byte[] aNewAiDriver, 
            DbMr4Base aMr, DbMr4Base aNewMr,
            String aNewMrDriverName, byte[] aNewMrDriver)
    {
        setWindowTitle("Update AI,MR from AMOND");
        
        mOldAi         = aAi;
        mNewAi         = aNewAi;
        mNewAiDriverName   = aNewAiDriverName;
        mNewAiDriver   = aNewAiDriver;
        mOldMr         = aMr;
        mNewMr         = aNewMr;
        mNewMrDriverName   = aNewMrDriverName;
        mNewMrDriver   = aNewMrDriver;
        
        mPlatform      = (DbPlatform4Base) mOldAi.getParent();
        
        // Set only when an old MR exists; STATE_TO_BEREMOVED removes the old MR through this
        // platform.
        if (mOldMr != null)
        {
            mPlatform4Mr   = (DbPlatform4Base) mOldMr.getParent();  
        }
    }

    public void addPages()
    {
        // If a page constructor throws, the trace is printed and the pages added before it remain.
        try
        {
            mInfoPage = new AB_UpdateShowInfoPage();
            addPage(mInfoPage);
            
            mAiPage = new AB_UpdateAiPage();
            addPage(mAiPage);
            
            mMrNewPage = new AB_UpdateMrNewPage();
            addPage(mMrNewPage);
            
            mMrEditPage = new AB_UpdateMrEditPage();
            addPage(mMrEditPage);
            
            mMrConflictPage = new AB_UpdateMrConflictPage();
            addPage(mMrConflictPage);
            
            mPlatformNew4MrPage = new AB_UpdatePlatformNew4MrPage();
            addPage(mPlatformNew4MrPage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    

    /**
     * On the first failure this returns false, so the dialog stays open, and steps already done
     * are left in place. Example with STATE_SAME_AS_ANOTHER: both drivers are written, the old AI
     * takes the new props, mSourceMr is updated from mNewMr, and the agent's MR id becomes
     * mSourceMr's id.
     */
    public boolean performFinish()
    {
        String rc = "";
        DbAgent4Base agent  = mOldAi.getAgent();

        /* 새로운 AI 드라이버를 디스크에 작성 */
        rc = mNewAi.writeDriver2Disk(mNewAiDriver);
        if (rc.length() > 0) {
            return false;
        }

        /* 새로운 MR 드라이버를 디스크에 작성 */
        if (mNewMrState != STATE_NONE && mNewMrState != STATE_TO_BEREMOVED) {
            // A null MR driver, as when the MR fetch was skipped, writes nothing and does not stop
            // the finish.
            if (mNewMrDriver != null) {
                rc = mNewMr.writeDriver2Disk(mNewMrDriver);
                if (rc.length() > 0) {
                    return false;
                }
            }
        }

        /* mOldAi의 정보를 mNewAi의 정보로 갱신 */
        rc = mOldAi.updateAiPropsFromAgent(mNewAi);
        if (rc.length() > 0) {
            return false;
        }

        /* 새로운 MR이 등록될 플랫폼을 추가 */
        switch (mPlatformNew4MrStatus) {
            // The platform is added before the MR step, so the STATE_NEW case below can add the MR
            // to mPlatformNew4Mr.
            case STATE_NEW:
                rc = mModelManager.addPlatform(mPlatformNew4Mr);
                if (rc.length() > 0) {
                    return false;
                }
                break;
            default:
                ;
        }

        switch (mNewMrState) {

            /* AI와 연결된 기존 MR을 플랫폼으로부터 제거 */
            case STATE_TO_BEREMOVED:
                rc = mPlatform4Mr.removeMr(mOldMr, agent);
                if (rc.length() > 0) {
                    return false;
                }
                break;

            /* 새로 가져온 MR의 내용을 기존의 MR객체와 동기화 */
            case STATE_SAME_AS_OLD:
            case STATE_CONFLICT_WITH_OLD:
                rc = mSourceMr.updateMrPropsFromAmond(mNewMr);
                if (rc.length() > 0) {
                    return false;
                }
                break;
            // Only the ANOTHER states point the agent at mSourceMr's id; the OLD states leave the
            // agent's MR id unchanged.
            case STATE_SAME_AS_ANOTHER:
            case STATE_CONFLICT_WITH_ANOTHER:
                rc = mSourceMr.updateMrPropsFromAmond(mNewMr);
                if (rc.length() > 0) {
                    return false;
                }
                agent.updateMrId(mSourceMr.getId());
                break;

            /* 새로운 MR 리소스를 플랫폼에 객체로 추가 */
            case STATE_NEW:
                rc = mPlatformNew4Mr.addDataSouce(mNewMr);
                if (rc.length() > 0) {
                    return false;
                }
                agent.updateMrId(mNewMr.getId());
                break;

            default:
                ;
        }

        /* update 작업 완료 */
        return true;
    }

    
    /**
     * Finishing is allowed only from the AI, MR and new-platform pages, each deciding for itself;
     * on the info page this returns false.
     */
    public boolean canFinish()
    {
        boolean   rc             = false;
        IWizardPage currentPage  = this.getContainer().getCurrentPage();
        
        if (currentPage == mAiPage)
        {
            rc = ((AB_UpdateAiPage) currentPage).canFinish();
        }
        else if (currentPage == mMrConflictPage)
        {
            rc = ((AB_UpdateMrConflictPage) currentPage).canFinish();
        }
        else if (currentPage == mMrEditPage)
        {
            rc = ((AB_UpdateMrEditPage) currentPage).canFinish();
        }
        else if (currentPage == mMrNewPage)
        {
            rc = ((AB_UpdateMrNewPage) currentPage).canFinish();
        }
        else if (currentPage == mPlatformNew4MrPage)
        {
            rc = currentPage.isPageComplete();
        }

        return rc;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }

}
