package com.yy.pushsvc.util;

import android.util.Log;

import com.yy.pushsvc.executor.IPushTaskExecutor;
import com.yy.pushsvc.executor.IQueueTaskExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Title: push 线程池<p>
 */
public class PushThreadPool {
  public ExecutorService executorService;
  public ExecutorService singleExecutorService;
  public ScheduledExecutorService scheduledExecutorService;
  public ScheduledExecutorService spareExecutor = null;

  public IPushTaskExecutor taskExecutor;
  public IQueueTaskExecutor singleTaskExecutor;

  /**
   * Without an injected executor, own pools are built: 5 fixed threads, one serial thread, and one
   * minimum-priority scheduler. With an injected executor, executorService and
   * scheduledExecutorService stay null, so every path checks taskExecutor first.
   */
  public PushThreadPool(){
    if(ExecutorProvider.getPushTaskExecutor() == null){
      executorService = Executors.newFixedThreadPool(5);
      singleExecutorService = Executors.newSingleThreadExecutor();
      scheduledExecutorService  = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r);
          t.setPriority(Thread.MIN_PRIORITY);
          return t;
        }
      });
    }else{
      taskExecutor = ExecutorProvider.getPushTaskExecutor();
      singleTaskExecutor = taskExecutor.createAQueueExcuter();
      // If the injected executor offers no queue executor, queued tasks use our own single thread.
      if(singleTaskExecutor==null){
        singleExecutorService = Executors.newSingleThreadExecutor();
      }
    }
  }
  public static volatile PushThreadPool sPushThreadPool;
  /**
   * Built on first call from whatever ExecutorProvider holds at that moment.
   */
  public static PushThreadPool getPool(){
    if(sPushThreadPool==null){
      synchronized (PushThreadPool.class){
        if(sPushThreadPool==null){
          sPushThreadPool = new PushThreadPool();
        }
      }
    }
    return sPushThreadPool;
  }

  /**
   * Created lazily, and used only when the injected executor throws. Being single-threaded, it
   * also keeps queued tasks serial.
   */
  private ScheduledExecutorService getSpareExecutor(){
    if(null != spareExecutor){
      return spareExecutor;
    }
    synchronized (this){
      if(null != spareExecutor){
        return spareExecutor;
      }
      spareExecutor = Executors.newScheduledThreadPool(1);
      return spareExecutor;
    }
  }

  public void execute(Runnable task){
    if(taskExecutor!=null){
      try {
        taskExecutor.execute(task,0);
      } catch (Throwable throwable) {
        getSpareExecutor().execute(task);
      }
    } else {
      executorService.execute(task);
    }
  }
  public void executeQueue(Runnable task){
    if(singleTaskExecutor!=null){
      try {
        singleTaskExecutor.execute(task,0);
      } catch (Throwable throwable) {
        getSpareExecutor().execute(task);
      }
    } else {
      singleExecutorService.execute(task);
    }
  }
  public void shutdown(){
    if(null != executorService){
      executorService.shutdown();
    }
    if(null != singleExecutorService){
      singleExecutorService.shutdown();
    }
    if(null != scheduledExecutorService){
      scheduledExecutorService.shutdown();
    }
    if (spareExecutor != null) {
      // shutdownNow interrupts spare tasks. Nulling the field lets a later fallback create a fresh
      // spare executor. The other pools are not recreated.
      spareExecutor.shutdownNow();
      spareExecutor = null;
    }
  }
  public void shutdownNow(){
    if(null != executorService){
      executorService.shutdownNow();
    }
    if(null != singleExecutorService){
      singleExecutorService.shutdownNow();
    }
    if(null != scheduledExecutorService){
      scheduledExecutorService.shutdownNow();
    }
    if (spareExecutor != null) {
      spareExecutor.shutdownNow();
      spareExecutor = null;
    }
  }

  /**
   * Wrapping in FutureTask gives a Future on either executor type. Exceptions from the task
   * surface through get().
   */
  public <T> Future<T> submit(Callable<T> task){
    FutureTask<T> futureTask = new FutureTask<T>(task);
    execute(futureTask);
    return futureTask;
  }

  public <T> Future<T> submitQueue(Callable<T> task){
    FutureTask<T> futureTask = new FutureTask<T>(task);
    executeQueue(futureTask);
    return futureTask;
  }


  /**
   * Errors are logged and never thrown to the caller.
   */
  public void execute(Runnable task,long timerInMs){
    try {
      if(taskExecutor!=null){
        try {
          taskExecutor.execute(task,timerInMs);
        } catch (Throwable throwable) {
          getSpareExecutor().schedule(task, timerInMs, TimeUnit.MILLISECONDS);
        }
      } else {
        this.scheduledExecutorService.schedule(task,timerInMs,TimeUnit.MILLISECONDS);
      }
    }catch (Throwable e){
      Log.e("PushThreadPool", "execute: "+e);
    }
  }


  }
